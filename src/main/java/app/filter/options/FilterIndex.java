/*
 * Eight filter categories; all() returns a new array of every constant in declaration order, so
 * callers may change it freely.
 */
package app.filter.options;

public enum FilterIndex {
    NoneIndex,
    BeautyIndex,
    ColorIndex,
    FaceStretchIndex,
    StickerIndex,
    MakeUpIndex,
    WaterMaskIndex,
    ImageEditIndex;

    public static FilterIndex[] all() {
        return new FilterIndex[]{NoneIndex, BeautyIndex, ColorIndex, FaceStretchIndex,StickerIndex,MakeUpIndex,WaterMaskIndex,ImageEditIndex};
    }
}

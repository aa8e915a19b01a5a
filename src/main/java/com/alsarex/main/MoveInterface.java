package com.alsarex.main;

/**
 * The object that BlocklyActivity's page sees as "move". No block of the toolbox calls it yet,
 * so it only keeps the activity it belongs to.
 */
public class MoveInterface {

    public final BlocklyActivity activity;

    public MoveInterface(BlocklyActivity activity) {
        this.activity = activity;
    }
}

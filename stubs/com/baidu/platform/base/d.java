// Stand-in for the map SDK's search result handler base (SDK not served): knows which search it parses.
package com.baidu.platform.base;

public abstract class d {
    public SearchType type;

    public void a(SearchType type) {
        this.type = type;
    }
}

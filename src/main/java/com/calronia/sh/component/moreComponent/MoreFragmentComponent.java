package com.calronia.sh.component.moreComponent;

/**
 * Holder of the More tab's views; the tab reaches its rows only through their click ids, so it
 * holds none.
 */
public class MoreFragmentComponent {

}

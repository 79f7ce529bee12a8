package com.calronia.sh.component.bundingComponent;

/**
 * Holder of the binding-complete screen; its server uses none of the screen's views.
 */
public class BundingCompleteComp {

}

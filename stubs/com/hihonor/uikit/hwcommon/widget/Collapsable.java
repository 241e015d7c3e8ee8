// Stand-in for the maker's UI-kit interface of a view that can collapse its expanded content.
package com.hihonor.uikit.hwcommon.widget;

public interface Collapsable {
    void collapse();

    boolean isExpanded();
}

// Stand-in for the maker's framework marker interface of views that share their safe insets.
package hihonor.android.widget;

public interface HwSafeInsetsShareable {
}

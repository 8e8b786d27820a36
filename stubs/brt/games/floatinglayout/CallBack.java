// Stand-in for the floating-layout library's CallBack (not served here): what FloatingLayout tells
// its owner about the overlay window.
package brt.games.floatinglayout;

import android.view.View;

public interface CallBack {

    /** The layout was inflated and its window added; view is the layout's root. */
    void onCreateListener(View view);

    /** A tap on the overlay that no child view took. */
    void onClickListener();

    /** The window was removed by close(). */
    void onCloseListener();
}

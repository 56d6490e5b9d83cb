/*
 * Watches every global layout of the activity's decor view and compares the visible window frame
 * with the full root height to decide whether the soft keyboard is up. It calls the listener only
 * when that answer flips.
 */
package com.wx45.app.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出、收起：窗口可见区域比根视图矮出四分之一以上时视为键盘已弹出
 */
public class SearchFocusHelper {

    public interface SearchFocusListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public static void register(Activity activity, final SearchFocusListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect is reused on every layout pass instead of allocating a new one each time.
            private final Rect visible = new Rect();
            private boolean shown = false;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // Example: a root 2000 px tall with the visible bottom at 1200 gives 800, which
                // beats 2000 / 4 = 500, so the keyboard counts as shown.
                int keyboardHeight = rootHeight - visible.bottom;
                boolean nowShown = keyboardHeight > rootHeight / 4;
                // Because shown starts as false, the first event is always a shown event; later
                // passes call out only on a change, never on every layout.
                if (nowShown != shown) {
                    shown = nowShown;
                    if (nowShown) {
                        listener.onKeyboardShown(keyboardHeight);
                    } else {
                        listener.onKeyboardHidden(keyboardHeight);
                    }
                }
            }
        });
    }
}

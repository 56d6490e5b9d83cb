/*
 * Starts MainActivity under Robolectric, finds the Compose host inside its window's views and
 * searches that host's semantics tree for a node whose content description includes "欢迎页1".
 */
package com.wx45.app.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The Compose splash: its composition shows the s1 image. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void showsSplashImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view holds plain Android views, and the Compose host sits somewhere below it,
        // so the search has to walk down to it.
        ViewRootForTest root = composeRoot(activity.getWindow().getDecorView());
        assertTrue(shows(root.getSemanticsOwner().getUnmergedRootSemanticsNode(), "欢迎页1"));
    }

    /**
     * Depth-first search that returns the view itself if it is a Compose root, otherwise the first
     * root found among its children in order, or null when the subtree has none; leaf views skip
     * the loop because the instanceof test fails.
     */
    private static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewRootForTest root = composeRoot(((ViewGroup) view).getChildAt(i));
            if (root != null) return root;
        }
        return null;
    }

    /**
     * Walks the unmerged tree, so each node's own content description is checked at the node that
     * set it; getOrNull gives null for nodes without one, and the first match anywhere ends the
     * search.
     */
    private static boolean shows(SemanticsNode node, String description) {
        List<String> found = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        if (found != null && found.contains(description)) return true;
        for (SemanticsNode child : node.getChildren()) {
            if (shows(child, description)) return true;
        }
        return false;
    }
}

/*
 * Callback that receives the tag names chosen in TagManagerDialog.
 */
package com.melberio;

import java.util.ArrayList;

public interface TagEventListener {
    void onSelectedTagsUpdated(ArrayList<String> selectedTags);
}

/*
 * Stand-in for the Matisse media picker, which is not served here: a small working replacement that
 * asks the system's content picker for the chosen types and reads the picked Uris back.
 */
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(fragment, mimeTypes);
    }

    /** The Uris the picker returned, one per picked item. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) result.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            result.add(data.getData());
        }
        return result;
    }
}

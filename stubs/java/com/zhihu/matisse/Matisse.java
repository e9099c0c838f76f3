// Stand-in for the Matisse image picker (not served by any registry here): opens the system
// picker for several images and hands back their file paths, with the chosen options applied.
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    // options of the last picker opened, read back by obtainPathResult
    private static Matisse spec;

    private final Fragment fragment;
    private final Context context;
    private Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    private final List<Filter> filters = new ArrayList<>();

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.requireContext().getApplicationContext();
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public Matisse choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    // display options: the system picker has its own look
    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        return this;
    }

    public Matisse theme(int themeId) {
        return this;
    }

    public Matisse showPreview(boolean showPreview) {
        return this;
    }

    public void forResult(int requestCode) {
        spec = this;
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * File paths of the picked images that pass every filter, at most maxSelectable of them.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = PathUtils.getPath(spec.context, uri);
            // Matisse's own picker stops the user at maxSelectable and refuses filtered files when
            // they are tapped. This stub instead silently drops extra or refused picks after the
            // fact.
            if (path == null || paths.size() >= spec.maxSelectable) {
                continue;
            }
            boolean accepted = true;
            for (Filter filter : spec.filters) {
                accepted &= filter.accept(new File(path));
            }
            if (accepted) {
                paths.add(path);
            }
        }
        return paths;
    }
}

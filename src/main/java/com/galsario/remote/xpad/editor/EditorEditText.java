package com.galsario.remote.xpad.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the editor toolbar, placed in the edit_text_toolbar layout (EditTextToolbarBinding).
 */
public class EditorEditText extends EditText {
    public EditorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An EditText that draws its content as a row of separate PIN slots instead of a normal text
 * field. Construction scales the sizes by screen density, reads `android:maxLength` as the slot
 * count, hides the default background and blocks the text-selection action menu. Each draw lays
 * out one underline per slot across the padded width and centres each typed character over its own
 * line. Clicks always move the cursor to the end before any caller's listener runs.
 */
package com.jalravo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.resources2.ColorIds;

public class PinEntryEditText extends EditText {

    private Paint borderPaint;
    /**
     * Sizes are given in dp and turned into pixels in init. For example, at density 2 the 24
     * becomes 48 px and the baseline offset of 8 becomes 16 px.
     */
    private float charSpacing = 24f;
    /**
     * Replaced in init by the maxLength attribute, so it always equals maxLength after
     * construction.
     */
    private float boxCount = 4;
    private float textBaseline = 1f * 8;
    private int maxLength = 4;
    private float strokeWidth = 1 * 1;
    private float focusedStrokeWidth = 1f * 2;
    private OnClickListener clickListener;

    private float boxWidth;

    /**
     * The state lists are checked in order: selected, then focused, then not focused.
     */
    int[][] stateSets = new int[][] {
        new int[] { android.R.attr.state_selected },
        new int[] { android.R.attr.state_focused },
        new int[] {-android.R.attr.state_focused},
    };

    int[] stateColors = new int[] {
        (0xFF00FF00), // green
        (0xFF000000), // black
        (0xFF888888) // Gray
    };

    ColorStateList colorStates = new ColorStateList(stateSets, stateColors);

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Multiplying here means init must run exactly once; a second call would scale the sizes
        // again.
        float multi = context.getResources().getDisplayMetrics().density;

        strokeWidth = multi * strokeWidth;
        focusedStrokeWidth = multi * focusedStrokeWidth;
        this.borderPaint = new Paint(getPaint());
        this.borderPaint.setStrokeWidth(strokeWidth);

        // In a layout editor preview the theme lookup is skipped and the hard-coded green, black
        // and gray stay in place.
        if(!isInEditMode()){
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(ColorIds.selectedStateColor, typedValue, true);
            stateColors[0] =typedValue.data;

            context.getTheme().resolveAttribute(ColorIds.focusedStateColor, typedValue, true);
            stateColors[1] = typedValue.data;

            context.getTheme().resolveAttribute(ColorIds.unfocusedStateColor, typedValue, true);
            stateColors[2] = typedValue.data;
        }

        // Removes the default EditText background so that only the slot underlines drawn in onDraw
        // are visible.
        setBackgroundResource(0);

        charSpacing = multi * charSpacing;
        textBaseline = multi * textBaseline;

        // Reads android:maxLength directly from the XML attributes and defaults to 4 when it is
        // absent. For example, maxLength="6" gives six slots.
        this.boxCount = maxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);

        // Goes through super because this class's own override throws. Returning false from
        // onCreateActionMode stops the copy/paste menu from appearing.
        super.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {}
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {return false;}
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}
        });
        // Installed on super so the cursor jump to the end always happens. A listener set from
        // outside is only stored, and it is called afterwards.
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setSelection(getText().length());
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * When focused, the stroke is thicker. When not focused, the normal width is used. Both paths
     * end with the line colour set.
     */
    private void updatePaint(boolean hasOneMore){
        if(isFocused()){
            borderPaint.setStrokeWidth(focusedStrokeWidth);
            borderPaint.setColor(getResources().getColor(ColorIds.lineColor));
            if(!hasOneMore) return;
        }else{
            borderPaint.setStrokeWidth(strokeWidth);
        }
        borderPaint.setColor(getResources().getColor(ColorIds.lineColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();

        // Calculate spacing
        if (charSpacing < 0) {
            // With negative spacing, slots and gaps share the width equally. For example, 4 slots
            // over 280 px gives 280 / 7 = 40 px per slot, and each step moves by 80 px.
            boxWidth = availableWidth / (boxCount * 2 - 1); // Use default space
        } else {
            // For example, 300 px available, 48 px spacing and 4 slots give (300 − 144) / 4 = 39
            // px per slot.
            boxWidth = (availableWidth - (charSpacing * (boxCount - 1))) / boxCount; // Use specified space
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();


        CharSequence text = getText();
        int textLength = text.length();

        // Sized to the current text, so characters beyond boxCount are measured but never drawn.
        float charWidths[] = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, charWidths);


        for (int i = 0; i < boxCount; i++) {
            // Passes true only for the slot where the next character will go.
            updatePaint(i == textLength);
            float startXFloat = (float) startX;
            float bottomFloat = (float) bottom;

            canvas.drawLine(startXFloat, bottomFloat, startXFloat + boxWidth, bottomFloat, borderPaint);


            if (getText().length() > i) {
                // Every slot is offset by half its own character's width.
                canvas.drawText(
                    text,
                    i,
                    i + 1,
                    startXFloat + boxWidth / 2 - charWidths[i] / 2,
                    bottomFloat - textBaseline,
                    getPaint()
                );
            }

            // startX is cast to int on each step, so fractional widths are truncated and the slots
            // can drift a pixel left across the row.
            if (charSpacing < 0) {
                // Move the start position with multiplied box width
                startX = (int) (startXFloat + boxWidth * 2);
            }else{
                // Move the start position with spacing
                startX = (int) (startXFloat + (boxWidth + charSpacing));
            }
        }
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        // Always throws, so callers cannot replace the callback that blocks the selection menu.
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only stores the listener; the internal click handler installed in init invokes it after
        // moving the cursor.
        this.clickListener = l;
    }
}

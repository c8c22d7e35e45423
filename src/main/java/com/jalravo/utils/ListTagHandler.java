/*
 * Html.TagHandler that renders ul, ol and li tags as indented paragraphs in the Editable built by
 * Html.fromHtml. Each opening ul or ol pushes a new list object onto openLists and its closing tag
 * pops it. The top is thus the innermost list and the stack size is the nesting depth. An opening
 * li has the top list leave a zero-length marker at the end of the text. The closing li finds that
 * marker, removes it, and covers the item's text with the spans that list type builds for the
 * current depth.
 */
package com.jalravo.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    /**
     * Used only to read a bullet's leading-margin width when computing the gap for nested bullets.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);
    /**
     * Holds ListItemBase objects and is read with peek for li tags, so an li outside any list
     * makes peek throw EmptyStackException.
     */
    private final Stack openLists = new Stack();

    private abstract static class ListItemBase {
        private ListItemBase findLastListSpan(Spanned spanned) {
            // Returns the last element of the array getSpans gives, or null when the text holds no
            // list marker.
            ListItemBase[] spans = spanned.getSpans(0, spanned.length(), ListItemBase.class);
            if (spans.length == 0) {
                return null;
            }
            return spans[spans.length - 1];
        }

        /**
         * Ends the current item. The spans cover the text from the marker that openItem left up to
         * the end of the buffer, with depth as the nesting depth.
         */
        public final void finishItem(Editable editable, int depth) {
            // Ending the item with a newline makes the spans stop at a line break, so the next
            // item starts its own paragraph.
            if (!(editable.length() <= 0 || editable.charAt(editable.length() - 1) == '\n')) {
                editable.append("\n");
            }
            Object[] createSpans = createSpans(editable, depth);
            int end = editable.length();
            ListItemBase marker = findLastListSpan(editable);
            // The list object itself is the marker, so its start is where openItem was last called
            // for this list.
            int spanStart = editable.getSpanStart(marker);
            editable.removeSpan(marker);
            // An item with no text, where start equals end, gets no spans.
            if (spanStart != end) {
                for (Object span : createSpans) {
                    // Text appended later does not extend the finished item.
                    editable.setSpan(span, spanStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        protected abstract Object[] createSpans(Editable editable, int depth);

        public void openItem(Editable editable) {
            if (!(editable.length() <= 0 || editable.charAt(editable.length() - 1) == '\n')) {
                editable.append("\n");
            }
            // Setting the same list object as a span again moves it, so each list keeps one
            // marker, at its newest item.
            int length = editable.length();
            // Zero-length marker span; finishItem replaces it with the real spans
            editable.setSpan(this, length, length, Spanned.SPAN_MARK_MARK);
        }
    }

    private static class BulletListItem extends ListItemBase {
        private BulletListItem() {
            super();
        }

        @Override
        protected Object[] createSpans(Editable editable, int depth) {
            // Depth 1 gives indent 0 and a bullet gap of 10. Depth 2 indents 20 and subtracts the
            // shared bullet's leading margin from the gap. Depth 3 indents 40 and subtracts 20
            // more, and each further level subtracts another 20.
            int margin = 10;
            if (depth > 1) {
                margin = 10 - (ListTagHandler.bulletSpan.getLeadingMargin(true) * 1);
                if (depth > 2) {
                    margin -= (depth - 2) * 20;
                }
            }
            return new Object[]{new LeadingMarginSpan.Standard((depth - 1) * 20), new BulletSpan(margin)};
        }
    }

    private static class OrderedListItem extends ListItemBase {
        private int itemNumber;

        public OrderedListItem() {
            this(1);
        }

        public OrderedListItem(int itemNumber) {
            super();
            this.itemNumber = itemNumber;
        }

        @Override
        protected Object[] createSpans(Editable editable, int depth) {
            // The two steps cancel past depth 2: depth 1 gives 0, depth 2 gives 20, depth 3 gives
            // 40 - 20 = 20 and depth 4 gives 60 - 40 = 20, so every nested item indents 20.
            int indent = (depth - 1) * 20;
            if (depth > 2) {
                indent -= (depth - 2) * 20;
            }
            return new Object[]{new LeadingMarginSpan.Standard(indent)};
        }

        @Override
        public void openItem(Editable editable) {
            // The marker is set before the number is appended, so the "1. " text falls inside the
            // item's span. itemNumber belongs to this list object, so each ol numbers its own
            // items from 1.
            super.openItem(editable);
            editable.append(Integer.toString(this.itemNumber++)).append(". ");
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        // Closing ul and ol tags fall out of these branches to the pop at the end, while a closing
        // li returns before it.
        if ("ul".equalsIgnoreCase(tag)) {
            if (opening) {
                this.openLists.push(new BulletListItem());
                return;
            }
        } else if ("ol".equalsIgnoreCase(tag)) {
            if (opening) {
                this.openLists.push(new OrderedListItem());
                return;
            }
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                ((ListItemBase) this.openLists.peek()).openItem(editable);
                return;
            } else {
                ((ListItemBase) this.openLists.peek()).finishItem(editable, this.openLists.size());
                return;
            }
        } else {
            new StringBuilder("Found an unsupported tag ").append(tag);
            return;
        }
        this.openLists.pop();
    }
}

/*
 * Turns a MultiAutoCompleteTextView into a token field. Each chosen object appears as its display
 * text plus ", ", covered by a TokenSpan that holds the object and colours its background. Three
 * paths end in insertToken: picking a suggestion (convertSelectionToString records the item, then
 * replaceText swaps out the typed part), addObject appending at the end, and losing focus with
 * leftover text that defaultObject accepts. getObjects reads the spans back in text order, and the
 * optional listener hears each insert and each removeObject.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text field whose entries are tokens: each object is a span over its text.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    public enum TokenClickStyle {
        None, Select
    }

    public interface TokenListener {
        void onTokenRemoved(Object token);

        void onTokenAdded(Object token);
    }

    /**
     * Kept in a field so replaceText and onFocusChanged find the typed part the same way the
     * dropdown does.
     */
    private final Tokenizer tokenizer = new CommaTokenizer();
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private TokenListener listener;
    /**
     * Set by convertSelectionToString just before replaceText runs for the same pick.
     */
    private T selectedObject;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
    }

    /** The object for typed text that no suggestion was picked for, or null to keep it as text. */
    protected abstract T defaultObject(String completionText);

    protected abstract String tokenText(T object);

    public void setTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        this.tokenClickStyle = style;
    }

    @SuppressWarnings("unchecked")
    public List<T> getObjects() {
        final Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        // Sorting by start offset returns objects in the order they appear in the text, whatever
        // order getSpans gives.
        Arrays.sort(spans, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        List<T> objects = new ArrayList<>();
        for (TokenSpan span : spans) {
            objects.add((T) span.token);
        }
        return objects;
    }

    public void addObject(T object) {
        // Inserts after all existing text, so any half-typed text ends up before the new token.
        insertToken(object, getText().length(), getText().length());
    }

    public void removeObject(T object) {
        Editable text = getText();
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            // Matches by identity, not equals, and stops at the first matching span.
            if (span.token == object) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                // Deletes the whole token text, including its trailing ", ".
                text.delete(start, end);
                if (listener != null) {
                    listener.onTokenRemoved(object);
                }
                return;
            }
        }
    }

    public void clear() {
        // Tokens are removed one at a time so the listener hears each removal. setText then drops
        // any loose typed text.
        for (T object : getObjects()) {
            removeObject(object);
        }
        setText("");
    }

    private void insertToken(T object, int start, int end) {
        // A token of "Ann" becomes "Ann, ", five characters, and the span covers all five.
        String token = tokenText(object) + ", ";
        Editable text = getText();
        text.replace(start, end, token);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the token's span.
        text.setSpan(new TokenSpan(object, getResources().getColor(com.elnoren.email.R.color.tokenBackground)),
                start, start + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // The cast is unchecked, so the adapter's items must be of type T.
        selectedObject = (T) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence text) {
        // A picked suggestion replaces the typed part with its token.
        clearComposingText();
        int end = getSelectionEnd();
        // Replaces from the start of the current comma part up to the cursor. For "Ann, bo" with
        // the cursor at the end, the tokenizer skips the space after the comma, so "bo" is
        // replaced by the picked token.
        insertToken(selectedObject, tokenizer.findTokenStart(getText(), end), end);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            // Text typed after the last token becomes a token when the field loses focus.
            Editable text = getText();
            int start = tokenizer.findTokenStart(text, text.length());
            String typed = text.subSequence(start, text.length()).toString().trim();
            // Empty leftover text never reaches defaultObject, and a null result leaves the text
            // as typed.
            T object = typed.isEmpty() ? null : defaultObject(typed);
            if (object != null) {
                insertToken(object, start, text.length());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tokenClickStyle != TokenClickStyle.None) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            // With clicking enabled, a tap on a token selects its whole text.
            TokenSpan[] spans = text.getSpans(offset, offset, TokenSpan.class);
            if (spans.length > 0) {
                // A selected token goes with the next key press.
                requestFocus();
                setSelection(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]));
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    static class TokenSpan extends BackgroundColorSpan {
        /**
         * Typed as Object because the nested class is static; getObjects casts it back to T.
         */
        final Object token;

        TokenSpan(Object token, int color) {
            super(color);
            this.token = token;
        }
    }
}

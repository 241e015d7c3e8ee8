/*
 * Turns typing in this edit box into AaEvent objects and posts them through the EventBusManager
 * utility as letter, message or keycode events. Underlined (composing) text is tracked in lastText
 * and sent whole as a letter event on each change. Committed text is sent as a message, and the
 * box is emptied 10 ms later. Dismiss, arrow and Enter keys are forwarded from dispatchKeyEvent.
 * Ctrl+letter or Ctrl+Enter is forwarded from onKeyPreIme and sets combinationKey, which stops the
 * text that shortcut produces from being sent as well. While secureState is true, no text is
 * forwarded.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.hihonor.android.widget.EditText;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.inputmethod.InputMethodEventHandler;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;

public class InputMethodEditText extends EditText {
    /**
     * When true, onTextChanged returns before any text is examined or sent; it changes only
     * through setSecureState.
     */
    private boolean secureState;
    /**
     * Latest composing text. It is reset to "" after being flushed as a message, on any committed
     * text and when its last character is deleted.
     */
    private String lastText = "";
    /**
     * Set when onKeyPreIme forwards a Ctrl shortcut. While set, handleCommittedText sends nothing.
     * It is cleared on Ctrl key-up or at the end of any committed-text handling.
     */
    private boolean combinationKey = false;

    public InputMethodEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputMethodEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public InputMethodEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            AaLog.error("InputMethodEditText", "dispatchKeyEvent event is null");
            return false;
        }
        // && binds tighter than ||, so dismiss and arrow keys are forwarded on both down and up,
        // but Enter only on up.
        if (isDismissKey(event.getKeyCode())
                || isArrowKey(event.getKeyCode())
                || isEnterKey(event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_UP) {
            // On an arrow key-down with composing text pending, that text is sent as a finished
            // message and the box is cleared before the arrow keycode follows.
            if (lastText.length() > 0 && isArrowKey(event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN) {
                sendEvent(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE,
                        lastText));
                lastText = "";
                setText("");
            }
            sendKeyEvent(event);
        }

        if (combinationKey && event.getAction() == KeyEvent.ACTION_UP
                && (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)) {
            AaLog.error("InputMethodEditText", "dispatchKeyEvent, CTRL key is action up, isCombinationKey set false");
            combinationKey = false;
        }
        // Local editing always proceeds through the default dispatch, whether or not the key was
        // forwarded.
        return super.dispatchKeyEvent(event);
    }
    public String getLastText() {
        return lastText;
    }

    /**
     * If the bus utility is not available, the event is dropped after logging.
     */
    public void sendEvent(AaEvent event) {
        EventBusManager.EventBusUtil eventBusUtil = EventBusManager.getInstance().getEventBusUtil();
        if (eventBusUtil != null) {
            eventBusUtil.sendEvent(event);
        } else {
            AaLog.error("InputMethodEditText", "sendMessage to mEventBusHandler: obtainMessage get null");
        }
    }
    @Override
    public boolean onKeyPreIme(int keyCode,KeyEvent event) {
        // Back key-up posts a bus code and returns at once, so none of the forwarding below runs
        // for it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            AaLog.info("InputMethodEditText", "onKeyPreIme ------ KeyEvent.KEYCODE_BACK");
            EventBus.getInstance().post(1065);
            return false;
        }
        // Every other key first posts a bus code or runs an obstruction check, chosen by the OSD
        // flag.
        if (AssociateAssistantApplication.isSupportOsd) {
            EventBus.getInstance().post(1055);
        } else {
            WindowControlManager.getInstance().checkInputViewObstruction();
        }
        if (isCombinationKey(event)) {
            sendKeyEvent(event);
            combinationKey = true;
        } else if (isPageOrMoveKey(keyCode)) {
            sendKeyEvent(event);
        }else if (isDeleteLastChar(event)) {
            sendEvent(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_LETTER, ""));
            lastText = "";
        } else {
            AaLog.debug("InputMethodEditText", "other keycode");
        }
        // Always false, so the IME and the view still receive the key.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Editable editable = getEditableText();
        // start may equal the text length; a negative start or lengthAfter aborts without sending.
        if (editable == null || start < 0 || start > text.toString().length() || lengthAfter < 0) {
            AaLog.error("InputMethodEditText", "Editable is null or text number is wrong");
            return;
        }
        if (secureState) {
            AaLog.warn("InputMethodEditText", "do not send text to phone when showing secure layer");
            return;
        }
        // Text is treated as committed only when no UnderlineSpan is found on it.
        if (!handleComposingText(editable, text, start)) {
            handleCommittedText(editable, text, start, lengthAfter);
        }
    }

    /**
     * set secure mode
     *
     * @param secureState secureState
     */
    public void setSecureState(boolean secureState) {
        this.secureState = secureState;
    }

    private boolean isDismissKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK;
    }

    private boolean isArrowKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    private boolean isEnterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    private boolean isCombinationKey(KeyEvent event) {
        return (event.getMetaState() & KeyEvent.META_CTRL_MASK) != 0 && isLetterOrEnterKey(event);
    }

    private boolean isDeleteLastChar(KeyEvent event) {
        return lastText.length() == 1 && event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private boolean isPageOrMoveKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_MOVE_END || keyCode == KeyEvent.KEYCODE_MOVE_HOME;
    }

    private boolean isLetterOrEnterKey(KeyEvent event) {
        return (event.getKeyCode() >= KeyEvent.KEYCODE_A && event.getKeyCode() <= KeyEvent.KEYCODE_Z)
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Returns true at the first UnderlineSpan and stores the whole text in lastText. For "hi" plus
     * a line separator with start 2, it sends "hi" as a message, sends an Enter key-down, deletes
     * up to the cursor and clears lastText. Otherwise the full text goes out as a letter event.
     */
    private boolean handleComposingText(Editable editable, CharSequence text, int start) {
        SpannableString spannableString = new SpannableString(text);
        CharacterStyle[] spans = spannableString.getSpans(0, spannableString.length(), CharacterStyle.class);
        if (spans != null) {
            for (CharacterStyle span : spans) {
                if (span instanceof UnderlineSpan) {
                    String newText = text.toString();
                    lastText = newText;
                    boolean isEnterKey = (start >= 0 && start < newText.length()) ?
                        newText.substring(start).equals(System.lineSeparator()) : false;
                    if (isEnterKey) {
                        sendEvent(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE,
                            newText.substring(0, start)));
                        sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
                        editable.delete(0, getSelectionStart());
                        lastText = "";
                    } else {
                        sendEvent(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_LETTER, newText));
                    }
                    AaLog.debug("InputMethodEditText", "send composing text to Phone.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: "abc" with start 2 and lengthAfter 1 sends "c". "abc" with start 0 and lengthAfter
     * 3 sends "abc". A lengthAfter of 0 (a pure deletion) sends nothing but still schedules
     * clearing.
     */
    private void handleCommittedText(Editable editable, CharSequence text, int start, int lengthAfter) {
        if (lengthAfter > 0 && !combinationKey) {
            String newText = text.toString();
            // Send only the inserted part unless the whole text was replaced at once
            newText = (start == 0 && lengthAfter == newText.length()) ?
                    newText : newText.substring(start);
            // A lone line separator is forwarded as an Enter key-down instead of a message.
            if (newText.equals(System.lineSeparator())) {
                sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
            } else {
                sendEvent(new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_MESSAGE, newText));
            }
            lastText = "";
            AaLog.debug("InputMethodEditText", "send InputMethod text to Phone.");
        }
        // Runs even when nothing was sent, so a Ctrl shortcut suppresses at most one committed
        // change.
        combinationKey = false;
        // new Handler() binds to the calling thread's Looper. The length is read when the task
        // runs, so everything present after 10 ms is removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int length = getText().length();
                editable.delete(0,length);
            }
        },10);
    }
    /**
     * Wraps the raw KeyEvent in a keycode-type AaEvent and sends it through the same bus path as
     * text.
     */
    private void sendKeyEvent(KeyEvent keyEvent) {
        AaEvent event = new AaEvent(InputMethodEventHandler.CommandEventType.MSG_FLAG_INPUTMETHOD_SEND_KEYCODE);
        event.setKeyEvent(keyEvent);
        sendEvent(event);
        AaLog.debug("InputMethodEditText", "send InputMethod keycode.");
    }
}

/*
 * Binds one dictation-preview row per item, either as an editable answer field or as the read-only
 * result with an edit icon, depending on the item's isInput flag. While a field is in input mode,
 * a watcher copies each edit into the item's inputStr, so the draft is restored the next time the
 * row is bound. Taps on the play, edit and OK controls are passed to the listener, and the last
 * started progress widget is shared across rows so that a new playback cancels the previous one
 * first. Before the edit and answer callbacks run, the edit and OK handlers call removeListener to
 * detach the registered watcher.
 */
package com.galnerex.interactive.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapterv1.BaseRecyclerAdapter;
import com.example.ui.adapterv1.ItemDataDelegates;
import com.example.ui.utils.FontUtils;
import com.example.ui.widget.RecordProgress2;
import com.example.ui.widget.keyboard.SafeKeyboard;
import com.ixnevel.corelib.utils.FileUtil;
import com.ixnevel.corelib.utils.XSResourceUtil;
import com.galnerex.interactive.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：听写预览 item
 */
public class XSDictationPreviewDelegate implements ItemDataDelegates<XSDictationPreviewEntity> {
    /**
     * While this is null, the play, edit and OK taps do nothing.
     */
    private DictationPreviewListener listener;
    /**
     * Progress widget of the row whose playback was started last, kept so that starting another
     * row first cancels this one.
     */
    private RecordProgress2 playRecordProgress = null;
    /**
     * Tag key under which each field stores its current watcher, so that a later bind of the same
     * recycled view can detach it.
     */
    private int KEY = 67108864;
    private SafeKeyboard safeKeyboard;
    /**
     * Cleared before every put, so it holds at most the watcher from the latest input-mode bind.
     */
    private Map<EditText, MyTextWatcher> map = new HashMap<>();
    /**
     * Position whose edit icon was tapped last, or -1 until one is tapped.
     */
    private int currentPosition = -1;

    /**
     * The keyboard must be non-null, because every bind registers its field with it.
     */
    public XSDictationPreviewDelegate(SafeKeyboard safeKeyboard) {
        this.safeKeyboard = safeKeyboard;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getItemType(List<XSDictationPreviewEntity> items, int position) {
        // Every position uses the same layout, and the layout id also serves as the view type.
        return R.layout.ssound_item_task_dictation_layout;
    }

    @Override
    public void handlerWayForItem(XSDictationPreviewEntity data, BaseRecyclerAdapter.BaseViewHolder viewHolder, final int position) {
        final TextView tipErrorTv = viewHolder.getView(R.id.tipErrorTv);
        TextView inputTv = viewHolder.getView(R.id.inputTv);
        final EditText inputEt = viewHolder.getView(R.id.inputEt);
        safeKeyboard.putEditText(inputEt);
        FontUtils.setTimesNewRomanTypeFace(inputEt);
        FontUtils.setTimesNewRomanTypeFace(inputTv);
        final TextView okTv = viewHolder.getView(R.id.okTv);
        final ImageView editIv = viewHolder.getView(R.id.editIv);
        final RecordProgress2 playRp = viewHolder.getView(R.id.playRp);
        // The progress length comes from the duration of the audio file at soundEngUrl.
        playRp.setProgressTime(FileUtil.getDuration(data.soundEngUrl));
        Drawable drawable = XSResourceUtil.getDrawableCompat(R.drawable.ssound_ic_edit);
        XSResourceUtil.setDrawablesTint(drawable, R.color.ssound_colorAccent);
        editIv.setImageDrawable(drawable);
        inputTv.setText(TextUtils.isEmpty(data.result) ? "" : data.result);
        // A recycled field may still carry the watcher of the row it showed before. It is detached
        // first, so the restore below is not written into that row's draft.
        inputEt.removeTextChangedListener((TextWatcher) inputEt.getTag(KEY));
        inputEt.setText(TextUtils.isEmpty(data.inputStr) ? "" : data.inputStr);
        // Puts the cursor after the restored text.
        inputEt.setSelection(inputEt.getText().length());//设置光标位置
        // Returning true consumes the action, so the keyboard's own handling does not run and
        // focus only moves to the next view below, if there is one.
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                View view = v.focusSearch(View.FOCUS_DOWN);//焦点向下移动
                if (view != null) {
                    view.requestFocus(View.FOCUS_DOWN);
                }
                return true;
            }
        });
        // Input mode hides the read-only text and the error tip and attaches a fresh watcher that
        // is bound to this row's item.
        if (data.isInput) {
            okTv.setVisibility(View.VISIBLE);
            editIv.setVisibility(View.GONE);
            inputEt.setVisibility(View.VISIBLE);
            inputTv.setVisibility(View.GONE);
            tipErrorTv.setVisibility(View.GONE);
            MyTextWatcher myTextWatcher = new MyTextWatcher(data);
            inputEt.addTextChangedListener(myTextWatcher);
            // Stored here so that the removal at the top of the next bind finds it.
            inputEt.setTag(KEY, myTextWatcher);
            map.clear();
            map.put(inputEt, myTextWatcher);
        } else {
            okTv.setVisibility(View.GONE);
            editIv.setVisibility(View.VISIBLE);
            inputEt.setVisibility(View.GONE);
            // In read mode, an empty result shows the error tip in place of the text.
            if (TextUtils.isEmpty(data.result)) {
                inputTv.setVisibility(View.GONE);
                tipErrorTv.setVisibility(View.VISIBLE);
            } else {
                inputTv.setVisibility(View.VISIBLE);
                tipErrorTv.setVisibility(View.GONE);
            }
        }
        // If this row is running, the tap stops both the audio and its progress. Otherwise it
        // cancels the previously started row and stops its audio, then plays this row's audio and
        // records this widget; e.g. with row A playing, a tap on row B cancels A and then starts
        // B.
        playRp.setOnClickListener(v -> {
            if (listener != null) {
                if (playRp.isRunning()) {
                    listener.stopSound();
                    playRp.cancelProgress();
                } else {
                    if (playRecordProgress != null) {
                        playRecordProgress.cancelProgress();
                        listener.stopSound();
                    }
                    listener.playSound(data.soundEngUrl);
                    playRp.startProgress();
                    playRecordProgress = playRp;
                }
            }
        });
        editIv.setOnClickListener(v -> {
            if (listener != null) {
                // Watchers are detached before the callback, so text changes made while the list
                // rebinds are not written into the item.
                removeListener();
                listener.showEdit(position);
                currentPosition = position;
            }
        });
        okTv.setOnClickListener(v -> {
            if (listener != null) {
                removeListener();
                // Passes whatever the field holds at the moment of the tap, which may be empty.
                listener.setAnswer(position, inputEt.getText().toString());
            }
        });
    }

    /**
     * Detaches each watcher that is in the map; the map itself and the view tags are left
     * unchanged.
     */
    public void removeListener() {
        for (EditText editText : map.keySet()) {
            editText.removeTextChangedListener(map.get(editText));
        }
    }

    /**
     * Keeps the item's inputStr equal to the field's full text after every change.
     */
    private class MyTextWatcher implements TextWatcher {
        private XSDictationPreviewEntity data;

        public MyTextWatcher(XSDictationPreviewEntity data) {
            this.data = data;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            data.inputStr = s.toString();
        }
    }

    public void setListener(DictationPreviewListener listener) {
        this.listener = listener;
    }

    public interface DictationPreviewListener {
        void playSound(String soundUrl);

        void stopSound();

        void showEdit(int position);

        void setAnswer(int position, String content);
    }
}

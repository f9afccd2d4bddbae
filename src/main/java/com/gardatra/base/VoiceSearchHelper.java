/*
 * Runs speech recognition through the iFlytek RecognizerDialog and lets the user pick one
 * recognized phrase from a list dialog. The constructor configures the recognizer and logs the
 * speech user in. startListening clears the shared results list and shows the recognizer. Results
 * build up batch by batch until the last one arrives; then showResults lists them, or a toast says
 * nothing was understood. Tapping a row dismisses the list, records a tracking event and passes
 * the text to the ResultCallback if one is set.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;

import java.util.ArrayList;

public class VoiceSearchHelper
{
    private Activity activity = null;
    private RecognizerDialog recognizerDialog = null;
    private RecognizerDialogListener dialogListener = null;
    /**
     * Filled by onResults and handed to the adapter as the same list object, so the next
     * startListening also clears the list the adapter shows.
     */
    private ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
    private static final String appId = "YOUR_APP_ID";
    private static final String grammarIdKey = "grammar_id";
    private ResultCallback resultCallback = null;
    
    public VoiceSearchHelper(Activity activity)
    {
        this.activity = activity;
        initRecognizer();
    }
    
    public void setResultCallback(ResultCallback callback)
    {
        this.resultCallback = callback;
    }
    
    public void initRecognizer()
    {
        // The id is passed as a parameter string built from "appid=" followed by the id.
        recognizerDialog = new RecognizerDialog(activity, "appid=" + appId);
        SpeechUser speechUser = SpeechUser.getUser();
        // Login events arrive at speechListener, whose handlers ignore them.
        speechUser.login(activity, null, null, "appid=" + appId, speechListener);
 
        dialogListener = new RecognizerDialogListener()
        {
            @Override
            public void onResults(ArrayList<RecognizerResult> reList, boolean islast)
            {
                // Results that are blank, or contain only a full-width full stop, are dropped.
                // Kept results have every such stop removed, so "你好。" is stored as "你好".
                for (int index = 0; index < reList.size(); index++)
                {
                    RecognizerResult result = reList.get(index);
                    if (result.text.trim().equals("") || result.text.trim().equals("。")) continue;
                    result.text = result.text.replace("。", "");
                    results.add(result);
                }
                // Batches can arrive several times in one session, and the list is shown only on
                // the final batch, so it includes every kept result.
                if (islast)
                {
                    if (results != null && results.size() > 0) showResults(results);
                    else AppHelper.showToast("暂时无法听懂你的意思", 10);
                }
            }
 
            @Override
            public void onEnd(SpeechError error)
            {
            }
        };
        recognizerDialog.setListener(dialogListener);
        // The concatenation produces the parameter string "vad_bos=3000,vad_eos=1800" for the
        // "sms" engine.
        recognizerDialog.setEngine("sms", "vad_bos=" + 3000 + ",vad_eos=" + 1800, null);
    }
    
    private SpeechListener speechListener = new SpeechListener()
    {
        public void onEvent(int eventType, Bundle params)
        {
            // empty
        }
 
        public void onData(byte[] data)
        {
            // empty
        }
 
        public void onEnd(SpeechError error)
        {
            // empty
        }
    };
 
    public void startListening()
    {
        results.clear();
        recognizerDialog.show();
    }
    
    public void showResults(ArrayList<RecognizerResult> results)
    {
        // Inflated with a null parent, so the layout's root parameters are replaced by those
        // passed to setContentView below.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.voice_recognize_result_dialog, (ViewGroup) null);
        ListView dialogListView = (ListView) dialogView.findViewById(R.id.dialog_list);
        final ResultAdapter adapter = new ResultAdapter();
        adapter.setItems(results);
        dialogListView.setAdapter(adapter);
        dialogListView.setOnItemClickListener(adapter);
        Dialog dialog = new Dialog(activity, R.style.dialog);
        // The dialog width is 80% of AppHelper.calcWidthMinus(activity, 0); a result of 720 gives
        // a width of 576.
        int width = (int) (0.8f * AppHelper.calcWidthMinus(activity, 0));
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.show();
        // The dialog is handed to the adapter right after show, and onItemClick dismisses it when
        // a row is tapped.
        adapter.setDialog(dialog);
    }

    public class ResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private ArrayList<RecognizerResult> items = null;
        private Dialog dialog;

        private void setItems(ArrayList<RecognizerResult> items)
        {
            this.items = items;
        }

        private void setDialog(Dialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the result text rather than the RecognizerResult, and getView and
            // onItemClick cast it to String.
            return (items == null || items.size() == 0) ? null : items.get(position).text;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView resultText;
            // Row views are recycled, and the TextView is cached in the row's tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null)
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.voice_recognize_result_dialog_listarray, null);
                resultText = (TextView) convertView.findViewById(R.id.result_text);
                convertView.setTag(resultText);
            }
            else
            {
                resultText = (TextView) convertView.getTag();
            }
            String item = (String) getItem(position);
            resultText.setText(item);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            dialog.dismiss();
            String item = (String) getItem(position);
            // getItem returns null when the list is missing or empty, and in that case no event is
            // tracked and no callback fires.
            if (item == null) return;
            PageTracker.trackEvent(activity, "VoiceSearch");
            if (resultCallback != null) resultCallback.onResult(item);
        }
    }
    public interface ResultCallback
    {
        public void onResult(String result);
    }
}

/*
 * Wraps Android TextToSpeech for the web layer around one engine in the field textToSpeech,
 * created in onStart, shared by every call, and stopped and released in dispose. audioPlay and
 * audioPlayOld pick a locale from the language argument, optionally set a speech rate, and speak
 * with QUEUE_FLUSH so new text cuts off earlier speech. They reply 0 or -1 through the callback id
 * in the first argument. If the engine is null, as after dispose, they build a new one and rerun
 * from its init listener. stopPlay halts speech and always replies 0.
 */
package mo.gov.dsat.traffic.plugin;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtsPlugin extends StandardFeature {
    /**
     * Null before onStart and after dispose; audioPlay and audioPlayOld rebuild it when they find
     * it null.
     */
    TextToSpeech textToSpeech;

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
        // TTSListener ignores the init status, so nothing on this path waits for the engine to be
        // ready.
        textToSpeech = new TextToSpeech(pContext, new TTSListener());
    }

    @Override
    public void dispose(String pAppid) {
        // The null check makes a repeated dispose harmless, and clearing the field lets a later
        // audioPlay build a fresh engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    /**
     * 语音界面二次封装
     *
     * @param pWebview
     * @param array
     */

    public void audioPlay(IWebview pWebview, JSONArray array) {


        // Arguments by position: callback id, text, language list, speech rate; the checks below
        // treat both "" and "null" as no value.
        String id = array.optString(0);
        String text = array.optString(1);
        String language = array.optString(2);
        String rate = array.optString(3);

        if (textToSpeech == null) 
        {
            // The new engine takes a language only once initialised, so this call runs again then.
            textToSpeech = new TextToSpeech(pWebview.getContext(), status -> audioPlay(pWebview, array));
            return;
        }
        // Stays LANG_AVAILABLE only if no locale is tried; a missing, empty or null list takes the
        // else branch.
        int result = TextToSpeech.LANG_AVAILABLE;
        if (language != null && !"null".equals(language) && !"".equals(language)){
            // The list is ';'-separated and tried in order, each entry a language code or
            // "language,country"; for example "yue,HK;zh,HK;en" tries yue-HK, then zh-HK, then en,
            // stopping at the first that returns LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE.
            String[] langs = language.split(";");
            Locale lang;
            int i=0;
            while (i < langs.length)
            {
                if (langs[i].indexOf(",") == -1)
                {
                    lang = new Locale(langs[i]);
                }else
                {
                    // A part such as "zh," or "zh" with an empty element splits to one element, so
                    // parts[1] throws.
                    String[] parts = langs[i].split(",");
                    lang = new Locale(parts[0],parts[1]);

                }
                // If no entry matches, result keeps the code from the last locale tried, so the
                // reply is -1 and nothing is spoken.
                result = textToSpeech.setLanguage(lang);
                if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE){
                    break;
                }
                i++;
            }
        }else
        {
            //默认模式，遵循机器本身的语言设置
            result = textToSpeech.setLanguage(Locale.getDefault());

        }
        JSONArray arguments = new JSONArray();
            if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                // Pitch and rate stay set on the shared engine, so a rate from an earlier call
                // still applies when this call passes none.
                textToSpeech.setPitch(1.3f);
                /*
                speak
                参数1：朗读的文字
                参数2：队列模式，QUEUE_FLUSH 会打断上一句的朗读
                 */
                if (rate != null && !"null".equals(rate) && !"".equals(rate)) {
                    // A non-numeric rate makes Float.parseFloat throw NumberFormatException, which
                    // nothing here catches.
                    textToSpeech.setSpeechRate(Float.parseFloat(rate));
                }

                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null,null);
                // 0 is sent as soon as speak is called; the value speak returns is not checked.
                arguments.put(0);
            } else {
                arguments.put(-1);
            }
        JSUtil.execCallback(pWebview, id, arguments, JSUtil.OK, false);
    }
    /**
     * Unlike audioPlay, the language is a code matched only by its last character (0 Cantonese, 1
     * Chinese, 2 Portuguese, 3 English), each with one fallback locale; for example "10" ends in 0
     * and selects Cantonese.
     */
    public void audioPlayOld(IWebview pWebview, JSONArray array) {

        String id = array.optString(0);
        String text = array.optString(1);
        String language = array.optString(2);
        String rate = array.optString(3);

        if (textToSpeech == null) 
        {
            // The new engine takes a language only once initialised, so this call runs again then.
            textToSpeech = new TextToSpeech(pWebview.getContext(), status -> audioPlayOld(pWebview, array));
            return;
        }
        int result;
        // An empty or unknown code takes the device locale below.
        if (language.endsWith("0")){//粤文
            Locale locale = new Locale("yue", "HKG");
            result = textToSpeech.setLanguage(locale);
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE){
                // Fallback locale: Chinese, Hong Kong.
                result = textToSpeech.setLanguage(new Locale("zh", "HK"));
            }
        }else if (language.endsWith("1")){//中文
            result = textToSpeech.setLanguage(Locale.SIMPLIFIED_CHINESE);
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE){
                result = textToSpeech.setLanguage(Locale.CHINA);
            }
        }else if (language.endsWith("3")) {//英文
            result = textToSpeech.setLanguage(Locale.UK);
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                result = textToSpeech.setLanguage(Locale.ENGLISH);
            }
        }else if (language.endsWith("2")){//葡文
            result = textToSpeech.setLanguage(new Locale("pt", "PT"));
            if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE){
                result = textToSpeech.setLanguage(new Locale("pt"));
            }
        }else{
                result = textToSpeech.setLanguage(Locale.getDefault());//默认模式
        }
        JSONArray arguments = new JSONArray();
        if (rate != null && !"null".equals(rate) && !"".equals(rate)) {
            textToSpeech.setSpeechRate(Float.parseFloat(rate));
        }
            // speak runs before the locale check, so the text is spoken even when result reports
            // an unavailable locale; the reply only reports whether the locale was available.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null,null);
            if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                arguments.put(0);
            } else {
                arguments.put(-1);
            }
        JSUtil.execCallback(pWebview, id, arguments, JSUtil.OK, false);
    }
    /**
     * 停止播報
     * @param pWebview
     * @param array
     */
    public void stopPlay(IWebview pWebview, JSONArray array) {

        String id = array.optString(0);
        JSONArray arguments = new JSONArray();
        // stop drops the current and queued utterances but keeps the engine for later calls.
        if (textToSpeech != null){
            textToSpeech.stop();
        }
        arguments.put(0);
        JSUtil.execCallback(pWebview, id, arguments, JSUtil.OK, false);
    }

    /**
     * Init callback for the engine made in onStart; unlike the lambdas in audioPlay and
     * audioPlayOld, it does not replay any request.
     */
    private class TTSListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int pStatus) {
            /*
            这个回调是初始化，不是播放，这里什么都不用做
             */
        }
    }

    /**
     * 异步调用
     *
     * @param pWebview
     * @param array
     */


    public void audioPlay2(IWebview pWebview, JSONArray array) {
        // Echoes arguments two to five back through the callback after speaking a fixed string in
        // US English at pitch 1.0 and rate 0.8; these settings stay on the shared engine for later
        // calls.
        String id = array.optString(0);

        JSONArray arguments = new JSONArray();
        arguments.put(array.optString(1));
        arguments.put(array.optString(2));
        arguments.put(array.optString(3));
        arguments.put(array.optString(4));

        textToSpeech.setLanguage(Locale.US);
        textToSpeech.setPitch(1.0f);
        textToSpeech.setSpeechRate(0.8f);
        textToSpeech.speak("aaaaa", TextToSpeech.QUEUE_FLUSH, null,null);

        JSUtil.execCallback(pWebview, id, arguments, JSUtil.OK, false);
    }


    // 同步调用
    public String PluginTestFunctionSyncArrayArgu(IWebview pWebview, JSONArray array) {
        JSONObject result = null;
        try {
            // Same echo as in FCMPlugin: four strings from the nested first argument come back as
            // RetArgu1 to RetArgu4, or null when fewer than four are present.
            JSONArray jsonArray = array.optJSONArray(0);
            String jsonArg2 = jsonArray.getString(0);
            String jsonArg3 = jsonArray.getString(1);
            String jsonArg4 = jsonArray.getString(2);
            String jsonArg5= jsonArray.getString(3);

            result = new JSONObject();
            result.putOpt("RetArgu1", jsonArg2);
            result.putOpt("RetArgu2", jsonArg3);
            result.putOpt("RetArgu3", jsonArg4);
            result.putOpt("RetArgu4", jsonArg5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(result);
    }



}

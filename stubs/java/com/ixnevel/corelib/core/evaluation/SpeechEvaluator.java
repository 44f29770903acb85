package com.ixnevel.corelib.core.evaluation;

import com.ixnevel.corelib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud speech-evaluation engine (a vendor SDK and service that is not rebuilt).
 * It scores a recording against its reference text from what a recording alone can tell: the
 * recording is cut into one time slice per word (per phoneme for a single word), and each
 * slice scores the share of its 20 ms frames that hold voice. Silence scores 0, steady reading
 * scores high. The result JSON has the keys the app reads (result.overall, details[].char/score,
 * details[0].phone[], details[0].stress[], details[].text/snt_details, refText, tokenId,
 * audioUrl, recordId, params). As the vendor's engine keeps each recording on its audio host, the
 * recording is sent there (upload), so that audioUrl serves it back.
 */
public class SpeechEvaluator {
    public static final String CORE_WORD = "en.word.score";
    public static final String CORE_SENT = "en.sent.score";
    public static final String CORE_PRED = "en.pred.score";
    public static final int SAMPLE_RATE = 16000;
    private static final int FRAME = SAMPLE_RATE / 50;
    /**
     * RMS level (16-bit PCM) above which a frame counts as voice.
     */
    private static final double VOICE_RMS = 800;
    private static final String[][] RULES = {
            {"tch", "ch"}, {"sh", "sh"}, {"ch", "ch"}, {"th", "th"}, {"ng", "ng"}, {"ph", "f"},
            {"ck", "k"}, {"wh", "w"}, {"qu", "k w"}, {"ee", "iy"}, {"ea", "iy"}, {"oo", "uw"},
            {"ai", "ey"}, {"ay", "ey"}, {"ou", "aw"}, {"ow", "ow"}, {"oi", "oy"}, {"oy", "oy"},
            {"er", "er"}, {"ir", "er"}, {"ur", "er"}, {"ar", "aa r"}, {"or", "ao r"},
            {"a", "ae"}, {"e", "eh"}, {"i", "ih"}, {"o", "aa"}, {"u", "ah"}, {"y", "y"},
            {"c", "k"}, {"x", "k s"}, {"q", "k"}, {"j", "jh"}, {"h", "hh"}, {"b", "b"},
            {"d", "d"}, {"f", "f"}, {"g", "g"}, {"k", "k"}, {"l", "l"}, {"m", "m"}, {"n", "n"},
            {"p", "p"}, {"r", "r"}, {"s", "s"}, {"t", "t"}, {"v", "v"}, {"w", "w"}, {"z", "z"}};

    /**
     * Scores the recording (16 kHz mono PCM) and builds the result JSON.
     */
    public static JSONObject evaluate(short[] pcm, int length, String refText, String coreType,
                                      float rateScale, String tokenId, String applicationId,
                                      String audioUrl) throws JSONException {
        boolean[] voiced = voicedFrames(pcm, length);
        String ref = refText == null ? "" : refText;
        JSONArray details = new JSONArray();
        double total;
        if (CORE_WORD.equals(coreType)) {
            String word = ref.trim();
            List<String> phones = phonesOf(word);
            double[] scores = sliceScores(voiced, weights(phones.size(), null));
            JSONObject detail = new JSONObject();
            JSONArray phoneArr = new JSONArray();
            total = 0;
            for (int i = 0; i < phones.size(); i++) {
                phoneArr.put(new JSONObject().put("char", phones.get(i)).put("score", scores[i]));
                total += scores[i];
            }
            total = phones.isEmpty() ? 0 : total / phones.size();
            detail.put("char", word).put("score", (int) Math.round(total)).put("phone", phoneArr);
            JSONArray stress = stressOf(phones, scores);
            if (stress.length() > 1) {
                detail.put("stress", stress);
            }
            details.put(detail);
        } else {
            // Sentences split on '#' (a paragraph's sentence marks), words on spaces.
            String[] sentences = CORE_PRED.equals(coreType) ? ref.split("#") : new String[]{ref.replace("#", " ")};
            List<String> words = new ArrayList<>();
            List<Integer> sentenceOf = new ArrayList<>();
            for (int s = 0; s < sentences.length; s++) {
                for (String w : sentences[s].trim().split("\\s+")) {
                    if (!w.isEmpty()) {
                        words.add(w);
                        sentenceOf.add(s);
                    }
                }
            }
            double[] scores = sliceScores(voiced, weights(words.size(), words));
            total = 0;
            JSONArray snt = new JSONArray();
            int current = 0;
            for (int i = 0; i < words.size(); i++) {
                int score = (int) Math.round(scores[i]);
                total += scores[i];
                JSONObject item = new JSONObject().put("char", words.get(i)).put("score", score);
                if (CORE_PRED.equals(coreType)) {
                    if (sentenceOf.get(i) != current) {
                        details.put(new JSONObject().put("text", sentences[current].trim()).put("snt_details", snt));
                        snt = new JSONArray();
                        current = sentenceOf.get(i);
                    }
                    snt.put(item);
                } else {
                    details.put(item);
                }
            }
            if (CORE_PRED.equals(coreType) && snt.length() > 0) {
                details.put(new JSONObject().put("text", sentences[current].trim()).put("snt_details", snt));
            }
            total = words.isEmpty() ? 0 : total / words.size();
        }
        JSONObject result = new JSONObject()
                .put("overall", (int) Math.round(total))
                .put("duration", length * 1000L / SAMPLE_RATE)
                .put("details", details);
        JSONObject params = new JSONObject()
                .put("app", new JSONObject().put("applicationId", applicationId))
                .put("request", new JSONObject().put("coreType", coreType).put("refText", ref)
                        .put("rateScale", rateScale));
        return new JSONObject()
                .put("tokenId", tokenId)
                .put("recordId", tokenId)
                .put("refText", ref)
                .put("audioUrl", audioUrl)
                .put("params", params)
                .put("result", result);
    }

    /**
     * Sends the recording (a WAV file) to the audio host with a PUT at audioUrl. A recording the
     * host does not take stays only on the device (logged).
     */
    public static void upload(File wav, String audioUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(audioUrl).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "audio/wav");
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(wav.toPath(), out);
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtils.error("recording upload: HTTP " + status + " for " + audioUrl);
            }
        } catch (IOException e) {
            LogUtils.error("recording upload: " + e + " for " + audioUrl);
        }
    }

    private static boolean[] voicedFrames(short[] pcm, int length) {
        boolean[] voiced = new boolean[length / FRAME];
        for (int f = 0; f < voiced.length; f++) {
            double sum = 0;
            for (int i = f * FRAME; i < (f + 1) * FRAME; i++) {
                sum += (double) pcm[i] * pcm[i];
            }
            voiced[f] = Math.sqrt(sum / FRAME) > VOICE_RMS;
        }
        return voiced;
    }

    /**
     * Slice weights: a word's letters when words are given, else equal.
     */
    private static double[] weights(int count, List<String> words) {
        double[] w = new double[count];
        for (int i = 0; i < count; i++) {
            w[i] = words == null ? 1 : Math.max(1, words.get(i).replaceAll("[^A-Za-z]", "").length());
        }
        return w;
    }

    /**
     * Cuts the frames into slices in proportion to the weights; each slice scores the share of
     * voiced frames in it (0..100, one decimal).
     */
    private static double[] sliceScores(boolean[] voiced, double[] weights) {
        double[] scores = new double[weights.length];
        double sum = 0;
        for (double w : weights) {
            sum += w;
        }
        double start = 0;
        for (int i = 0; i < weights.length; i++) {
            double end = start + weights[i] / sum * voiced.length;
            int from = (int) Math.round(start);
            int to = Math.max(from, (int) Math.round(end));
            int count = 0;
            for (int f = from; f < to; f++) {
                if (voiced[f]) {
                    count++;
                }
            }
            scores[i] = to == from ? 0 : Math.round(1000.0 * count / (to - from)) / 10.0;
            start = end;
        }
        return scores;
    }

    /**
     * Phoneme codes of a word by spelling rules (a silent final e dropped, doubled letters read
     * once).
     */
    static List<String> phonesOf(String word) {
        String w = word.toLowerCase().replaceAll("[^a-z]", "");
        if (w.length() > 2 && w.endsWith("e") && !isVowel(w.charAt(w.length() - 2))) {
            w = w.substring(0, w.length() - 1);
        }
        List<String> phones = new ArrayList<>();
        int i = 0;
        while (i < w.length()) {
            for (String[] rule : RULES) {
                if (w.startsWith(rule[0], i)) {
                    for (String p : rule[1].split(" ")) {
                        if (phones.isEmpty() || !phones.get(phones.size() - 1).equals(p)) {
                            phones.add(p);
                        }
                    }
                    i += rule[0].length();
                    break;
                }
            }
        }
        return phones;
    }

    /**
     * One entry per syllable (a vowel with the consonants before it; trailing consonants join
     * the last): the first syllable carries the stress (ref 1) and its score is 1 when it was
     * voiced well enough (60 or more), else 0.
     */
    private static JSONArray stressOf(List<String> phones, double[] scores) throws JSONException {
        JSONArray stress = new JSONArray();
        StringBuilder chars = new StringBuilder();
        double sum = 0;
        int n = 0;
        for (int i = 0; i < phones.size(); i++) {
            chars.append(chars.length() == 0 ? "" : "_").append(phones.get(i));
            sum += scores[i];
            n++;
            boolean vowel = isVowelPhone(phones.get(i));
            boolean moreVowels = false;
            for (int k = i + 1; k < phones.size(); k++) {
                moreVowels |= isVowelPhone(phones.get(k));
            }
            if ((vowel && moreVowels) || i == phones.size() - 1) {
                boolean first = stress.length() == 0;
                stress.put(new JSONObject().put("ref", first ? 1 : 0)
                        .put("score", first && sum / n >= 60 ? 1 : 0).put("char", chars.toString()));
                chars.setLength(0);
                sum = 0;
                n = 0;
            }
        }
        return stress;
    }

    private static boolean isVowel(char c) {
        return "aeiou".indexOf(c) >= 0;
    }

    private static boolean isVowelPhone(String p) {
        return "aeiou".indexOf(p.charAt(0)) >= 0;
    }
}

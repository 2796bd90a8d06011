/*
 * Rewrites performance JSON into a fixed parameter form. It copies the input, renames or maps the
 * temperature, scene, threadId and apply fields, and adds a seconds-based id when one is missing.
 * For any method other than performanceCallback, it keeps only the keys in mSet. Any exception is
 * printed, and the partly processed copy is returned.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PerfParamSamsung implements PerfParamInterface {
    /**
     * Keys allowed in the output for methods other than performanceCallback.
     */
    private Set<String> mSet;
    PerfParamSamsung() {
        mSet = new HashSet<>();
        mSet.add("id");
        mSet.add("sceneId");
        mSet.add("fps");
        mSet.add("apply");
        mSet.add("player");
        mSet.add("tid");
    }

    @Override
    public JSONObject get(String methodId, JSONObject extJsonObj) {
        JSONObject json = new JSONObject();
        try {
            // Works on a copy, so the caller's object is changed only by the id written below; a
            // null input throws, and the empty object is returned.
            json = new JSONObject(extJsonObj.toString());

            if ("performanceCallback".equalsIgnoreCase(methodId)) {
                // replace temperature with temperatureLevel
                if (json.has("temperature")) {
                    json.putOpt("temperatureLevel", json.optInt("temperature"));
                }
                json.remove("temperature");
            } else {
                json.remove("methodId");
            }

            if (!json.has("id")) {
                int id = (int) (System.currentTimeMillis() / 1000);
                // The id is written to both objects, so the caller holds the same id as the
                // result.
                extJsonObj.putOpt("id", id);
                json.putOpt("id", id);
            }
            if (json.has("scene") && !json.has("sceneId")) {
                // The scene is removed first, so a value outside the cases, such as 9, leaves no
                // sceneId at all. For example, scene 3 becomes sceneId 2 and scene 13 becomes
                // sceneId 4. A non-integer scene throws on the cast and stops processing.
                int scene = (Integer) json.remove("scene");
                switch (scene) {
                    case 0:
                    case 4:
                    case 6:
                    case 7:
                    case 11:
                        json.putOpt("sceneId", 1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        json.putOpt("sceneId", 2);
                        break;
                    case 8:
                    case 13:
                        json.putOpt("sceneId", 4);
                        break;
                    case 12:
                    case 20:
                    case 21:
                        json.putOpt("sceneId", 3);
                        break;
                }
            }
            if (json.has("threadId") && !json.has("tid")) {
                json.putOpt("tid", (Integer) json.remove("threadId"));
            }
            // optInt falls back to -1 when apply is not numeric, so a boolean true becomes 1 while
            // false is left as it is.
            if (json.has("apply") && (-1 == json.optInt("apply", -1))) {
                if (json.optBoolean("apply")) {
                    json.putOpt("apply", 1);
                }
            }
            // performanceCallback output keeps all remaining keys, including temperatureLevel,
            // which the filter would otherwise drop.
            if (!"performanceCallback".equalsIgnoreCase(methodId)) {
                final Iterator<String> iterator = json.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    if (!mSet.contains(key)) {
                        iterator.remove();
                    }
                }
            }
            UniSdkUtils.i("PerfParamInterface", "json process result: \n" + json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}

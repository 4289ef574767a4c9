/*
 * Holds a list of gray rules whose rules are kept as a raw JSON array string and parsed into
 * RuleItem objects only when getRules is called, using org.json to split the array and JsonUtils
 * to map each element. Each getRules call builds a fresh list and replaces ruleList, so that field
 * only reflects the most recent parse. A rule's toString calls getRules, so printing a rule also
 * reparses its JSON.
 */
package com.melsatix.ad.plugin.grayupdate.bean;

import com.melsatix.ad.plugin.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrayRules {
    public List<GrayRule> list;

        public static class RuleItem{
            public String key;
            public int value;
            public String desc;
            public String version;

            @Override
            public String toString() {
                return "RuleItem{" +
                        "key='" + key + '\'' +
                        ", value='" + value + '\'' +
                        ", desc='" + desc + '\'' +
                        ", version=" + version +
                        '}';
            }
        }

        public static class GrayRule {
            public int id;
            public int typeId;
            public String typeDesc;
            /**
             * Raw JSON array text; read it as text through getRulesJson or as objects through
             * getRules.
             */
            private String rules;
            //rules 的 list 形式
            private List<RuleItem> ruleList;
            public String ext;
            public long updateTime;
            public boolean isWhiteList;

            /**
             * If the array text does not parse, the returned list is empty. If a later element is
             * not an object, the items built before it stay in the list. In both cases the
             * exception is only printed.
             */
            public List<RuleItem> getRules(){
                ruleList = new ArrayList<>();
                try {
                    JSONArray ja = new JSONArray(getRulesJson());
                    int length = ja.length();
                    // Example: a rules string holding an array of two objects gives length 2, so
                    // two RuleItem objects are built and added in array order.
                    for(int i = 0; i < length; i++){
                        //这个item是 rules 字段中的一个 ruleItem，所以得构建 ruleItem 对象
                        JSONObject jo = ja.getJSONObject(i);
                        RuleItem ruleItem = JsonUtils.fromJson(jo.toString(), RuleItem.class);
                        ruleList.add(ruleItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ruleList;
            }

            public String getRulesJson(){
                return rules;
            }

            @Override
            public String toString() {
                return "GrayRule{" +
                        "id=" + id +
                        ", typeId=" + typeId +
                        ", typeDesc='" + typeDesc + '\'' +
                        ", rules='" + rules + '\'' +
                        ", ruleList=" + getRules().toString() +
                        ", ext='" + ext + '\'' +
                        ", updateTime=" + updateTime +
                        ", isWhiteList=" + isWhiteList +
                        '}';
            }
        }

    @Override
    public String toString() {
        return "GrayRules{" +
                "list=" + list +
                '}';
    }
}

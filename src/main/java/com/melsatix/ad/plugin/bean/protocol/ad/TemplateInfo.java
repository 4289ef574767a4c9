/*
 * Carries a template id and two colour strings. There is no constructor or setter, so they are
 * filled only from outside, and getTemplateID gives 0 when the field was never set.
 */
package com.melsatix.ad.plugin.bean.protocol.ad;

/**
 * Reward screen template of a material: 0 classic, 1 and 2 the new screen, with its colours.
 */
public class TemplateInfo {
    private int templateID;
    private String templatePrimeColor;
    private String templateTextColor;

    public int getTemplateID() {
        return templateID;
    }

    public String getTemplatePrimeColor() {
        return templatePrimeColor;
    }

    public String getTemplateTextColor() {
        return templateTextColor;
    }
}

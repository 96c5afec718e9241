/*
 * Turns a watermark description from a service token into text, colors, sizes and layout values
 * for drawing. fromMark copies the text fields and maps named font size and density to numbers,
 * choosing widths by orientation. hasContent tells whether a mark carries any text worth drawing.
 */
package com.galsario.remote.session.builder;

import android.graphics.Color;

import com.galsario.fulong.json.FulongServiceTokenJson;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;

public class WaterMarkInfo {
    public String text;
    public String srcName;
    public String srcIp;
    public String srcUser;

    public String srsName;
    public String srsIp;

    public int textSize;
    public int subTextSize;
    public int fontColor;
    public int fontBorderColor;

    public float layoutSpacing;
    public int layoutWidth;

    public static WaterMarkInfo fromMark(FulongServiceTokenJson.WaterMark mark, boolean landscape) {
        WaterMarkInfo info = new WaterMarkInfo();
        info.text = mark.text;
        info.srcName = mark.srcName;
        info.srcIp = mark.srcIP;
        info.srcUser = mark.srcUser;

        info.srsName = mark.srsName;
        info.srsIp = mark.srsIP;

        // Any other fontSize leaves textSize and subTextSize at 0.
        if (ObjectUtils.isEqual("small", mark.fontSize)) {
            info.textSize = 15;
            info.subTextSize = 12;
        } else if (ObjectUtils.isEqual("medium", mark.fontSize)) {
            info.textSize = 22;
            info.subTextSize = 17;
        } else if (ObjectUtils.isEqual("large", mark.fontSize)) {
            info.textSize = 34;
            info.subTextSize = 22;
        }

        try {
            if (!StringUtils.isEmpty(mark.fontColor)) {
                // The parsed color's low byte moves to the top, for example #FF112233 parses to
                // 0xFF112233 and is stored as 0x33FF1122.
                int v = Color.parseColor(mark.fontColor);
                info.fontColor = (v << 24) | (v >>> 8);// rotate right by one byte
            }
            if (!StringUtils.isEmpty(mark.fontBorderColor)) {
                int v = Color.parseColor(mark.fontBorderColor);
                info.fontBorderColor = (v << 24) | (v >>> 8);// rotate right by one byte
            }
        }catch (Exception ignored){}

        // landscape picks the wider width; any other density leaves spacing and width at 0.
        if (ObjectUtils.isEqual("high", mark.layoutDensity)) {
            info.layoutSpacing = -0.25F;
            info.layoutWidth = landscape ? 272 : 188;
        } else if (ObjectUtils.isEqual("medium", mark.layoutDensity)) {
            info.layoutSpacing = 0.0F;
            info.layoutWidth = landscape ? 400 : 268;
        } else if (ObjectUtils.isEqual("low", mark.layoutDensity)) {
            info.layoutSpacing = 1F/3F;
            info.layoutWidth = landscape ? 520 : 392;
        }

        return info;
    }

    public static boolean hasContent(FulongServiceTokenJson.WaterMark mark) {
        if (mark == null) return false;
        // Only text, srsName and srcUser count; srcName and the two IP fields do not, and a null
        // mark has no content.
        return !StringUtils.isEmpty(mark.text) || !StringUtils.isEmpty(mark.srsName) || !StringUtils.isEmpty(mark.srcUser);
    }
}

/*
 * Indents XML two spaces per level through a JAXP Transformer and logs it at debug level between
 * LogBorder borders, each kept line prefixed with "║ ". When formatting throws, the exception is
 * printed and the unformatted text is logged. Null data logs a placeholder joined directly to the
 * header, with no line break.
 */
package com.melsatix.ad.plugin.log;

import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlLog {
    private static String formatXml(String xmlFromServer) {
        try {
            Source xmlInput = new StreamSource(new StringReader(xmlFromServer));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                // 禁止加载外部 DTD 与样式表
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException e) {
                // 当前实现不支持这些属性
            }
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // A line break goes after the first '>', so the first tag of the output, usually the
            // XML declaration, sits on its own line.
            xmlFromServer = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlFromServer;

    }

    public static void printXml(String tag, String xmlData, String headString) {
        String xmlText;

        if (xmlData != null) {
            xmlText = formatXml(xmlData);
            xmlText = headString + '\n' + xmlText;
        } else {
            xmlText = headString + "Log with null object";
        }

        LogBorder.printBorder(tag, true);
        // The header was joined with '\n' but lines split on LINE_SEPARATOR; on Android both are
        // "\n".
        String[] lines = xmlText.split(Logger.LINE_SEPARATOR);
        for (String line : lines) {
            // Lines that LogBorder.isBlank reports are skipped, so spacing in the transformer
            // output adds no empty rows.
            if (!LogBorder.isBlank(line)) {
                Log.d(tag, "║ " + line);
            }
        }
        LogBorder.printBorder(tag, false);

    }
}

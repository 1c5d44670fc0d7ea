/*
 * Splits a source segment into TextElement and ImageElement objects using the image pattern,
 * giving each its offset and content length within the segment. Text between matches becomes
 * TextElements and each match becomes an ImageElement whose attributes are parsed from the matched
 * markup. paraHead goes to the first text piece found before an image, or to the whole text when
 * nothing matches, and paraEnd only to text after the last image.
 */
package com.neusoft.render.element;

import android.graphics.BitmapFactory;

import com.neusoft.html.elements.support.text.PatternReg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据正则表达式将字符串分割为数组。
 */
public final class TextSplitter {
    private static Pattern imagePattern = Pattern.compile(PatternReg.IMAGE, Pattern.CASE_INSENSITIVE);
    private static Matcher imageMatcher;
    /**
     * Group 1 is an attribute name and group 2 its value, ending at the next quote or whitespace;
     * for src="a.png" followed by a space, group 1 is src and group 2 is a.png.
     */
    public static Pattern attrPattern = Pattern.compile("(\\S+)\\s*=['\"\\s]*(\\S*?)['\"\\s]+?");
    public static Matcher attrMatcher;

    public static List split(SourceSegment src, boolean isIncludeImage) {
        List splitedArray = new ArrayList();

        String text = src.getText();

        boolean isParaHead = src.isParaHead();
        boolean paraEnd = src.isParaEnd();

        if (!isIncludeImage) {
            //内容不包含图片
            TextElement textElement = new TextElement(text, isParaHead, paraEnd);
            textElement.setOffset(0);
            textElement.setContentLength(text.length());
            splitedArray.add(textElement);

        } else {
            //内容包含图片
            imageMatcher = imagePattern.matcher(text);

            int lastEndPos = 0;
            int curGlobalOffset = 0;
            boolean isAllMatched = false;

            String textTrim = text.trim();

            while (imageMatcher.find()) {// 判断有没有子字符串
                int start = imageMatcher.start();
                int end = imageMatcher.end();
                String matcherGroup = imageMatcher.group();

                // When one match is the whole trimmed text, the segment becomes a single
                // ImageElement holding the full text, and isAllMatched stops trailing text from
                // being added.
                if (matcherGroup.equals(textTrim)) {
                    isAllMatched = true;

                    //字符串完全匹配, 直接返回
                    ImageElement imageElement = new ImageElement(text);
                    fillImageAttributes(imageElement, matcherGroup);
                    imageElement.setOffset(curGlobalOffset);
                    imageElement.setContentLength(1);

                    splitedArray.add(imageElement);
                    break;
                }

                if (lastEndPos != start) {
                    //截取掉上一个图片到本图片的字符串
                    String localText = text.substring(lastEndPos, start);

                    TextElement textElement = new TextElement(localText);
                    textElement.setOffset(curGlobalOffset);

                    // Only the first text piece before an image takes the segment's
                    // paragraph-start flag.
                    if (isParaHead) {
                        textElement.setParaHead(true);
                        isParaHead = false;
                    } else {
                        textElement.setParaHead(false);
                    }

                    int size = localText.length();

                    textElement.setContentLength(size);

                    splitedArray.add(textElement);

                    curGlobalOffset += size;
                }

                lastEndPos = end;

                // The running offset advances by the matched markup's length although the image's
                // content length is 1: text "ab" then a match spanning 2 to 12 gives text at 0
                // with length 2, the image at 2, and following text at 12.
                int size = matcherGroup.length();

                ImageElement imageElement = new ImageElement(matcherGroup);
                fillImageAttributes(imageElement, matcherGroup);
                imageElement.setOffset(curGlobalOffset);
                imageElement.setContentLength(1);

                splitedArray.add(imageElement);

                curGlobalOffset += size;
            }

            if (lastEndPos < text.length() && !isAllMatched) {
                //截取最后一个图片之后的字符串
                String substring = text.substring(lastEndPos);
                int size = substring.length();

                TextElement textElement = new TextElement(substring);
                textElement.setOffset(curGlobalOffset);
                textElement.setContentLength(size);
                // lastEndPos is still 0 only when no image matched, so trailing text is the
                // paragraph start just in that case; it always takes the segment's paragraph-end
                // flag.
                if (isParaHead && lastEndPos == 0) {
                    textElement.setParaHead(true);
                } else {
                    textElement.setParaHead(false);
                }
                textElement.setParaEnd(paraEnd);

                splitedArray.add(textElement);
            }
        }

        return splitedArray;
    }

    /**
     * 填充图片的属性，缺少宽高时读取图片文件的尺寸。
     */
    private static ImageElement fillImageAttributes(ImageElement imageElement, String content) {
        if (imageElement == null || content == null) {
            return imageElement;
        }

        //设置图片的属性值
        attrMatcher = attrPattern.matcher(content);

        while (attrMatcher.find()) {
            imageElement.attr(attrMatcher.group(1), attrMatcher.group(2));
        }

        String width = imageElement.attr("width");
        String height = imageElement.attr("height");
        String path = imageElement.attr("src");

        // Missing width or height is filled from the file's bitmap dimensions; inJustDecodeBounds
        // reads only the size without decoding pixels.
        if (null != path && (null == width || null == height)) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);

            if (null == width) {
                imageElement.attr("width", opt.outWidth + "");
            }
            if (null == height) {
                imageElement.attr("height", opt.outHeight + "");
            }
        }

        return imageElement;
    }
}

/*
 * Integer codes that tell the custom message attachment kinds apart.
 */
package com.norratec.zxzmteacher.interf;

/**
 * 自定义消息类型
 */
public interface CustomAttachmentType {
    int Guess = 1;
    int Permission = 10;
}

package com.rallador.rec.push;

/**
 * 推送消息
 */
public class MessageBean {
}

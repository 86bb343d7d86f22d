package br.com.elmevan.yzzii.chat;

/**
 * A user's notification settings; the code only creates it.
 */
public class NotificationConf {
}

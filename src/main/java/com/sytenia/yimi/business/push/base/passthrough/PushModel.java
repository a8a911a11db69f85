/*
 * Serializable data model for a pushed message, holding its link, type, task id, display fields
 * and an optional nested Alert; PushMessageHandler fills it from JSON.
 */
package com.sytenia.yimi.business.push.base.passthrough;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class PushModel implements ProguardKeep, Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances, such as the one passed in an Intent
	 * extra, readable as long as it is unchanged.
	 */
	private static final long serialVersionUID = -8268152195856307222L;
	public String abs = "";
	public String type = "";
	public String link = "";
	public String sendid;
	public String peerid;
	public String md5;
	public String timestamp;
	public String client_config = "";
	public String taskid;
	public String data;
	public String busi_type; // 业务类型
	public String cmd = "";
	public String seqid;
	public String image_url; // 推送内容中带的图片
	public int inside_show;
	public String pop_limit;
	public String badge;

	public String title; // 通知标题
	public String subtitle;
	public Alert alert;

	public String extra_text;
	public String extra_style;
	public String extra_color;
	public String extra_link;

	public static final String PUSH_TYPE_MESSAGE = "msg";
	public static final String PUSH_TYPE_OPEN_LIVE = "open_live";
	public static final String WEB = "web";

	/**
	 * Holds the nested alert text and image, and is also Serializable so the whole model can be
	 * serialized.
	 */
	public static class Alert implements ProguardKeep, Serializable {
		public String title; // 通知标题
		public String body; // 正文
		public String image; // 图片地址
	}
}

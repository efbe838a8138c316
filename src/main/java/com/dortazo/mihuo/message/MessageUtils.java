/*
 * Turns one row of a message list, a map of strings, into display text. initTitle and
 * initTitleNoLink both parse "messageSmallType" as a type, read fields from the JSON in
 * "messageParam", and join the sender's nickname to a fixed sentence chosen by type. initTitle
 * wraps the name and the quoted post or group in coloured, underlined font markup; initTitleNoLink
 * returns the same words as plain text. initType picks a fixed prompt sentence by the number in
 * "msgId". All methods are static and keep no state.
 */
package com.dortazo.mihuo.message;

import com.dortazo.mihuo.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *@描述：消息展示
 */
public class MessageUtils {
	// 初始化消息动态消息标题
		public static String initTitle(List<Map<String, String>> listmap, int position)
				throws JSONException {
			// position must be a valid index, and a missing or non-numeric "messageSmallType"
			// makes parseInt throw NumberFormatException.
			int type = Integer.parseInt(listmap.get(position).get("messageSmallType"));

			// "messageParam" must hold JSON object text; malformed text throws JSONException,
			// which is passed on to the caller rather than caught.
			JSONObject jsonObject = new JSONObject(listmap.get(position).get(
					"messageParam"));
			String nickName = JsonUtils.getJsonObjValueByKey(jsonObject, "nickName");
			String groupName = JsonUtils.getJsonObjValueByKey(jsonObject, "groupName");
			String postInfo = JsonUtils.getJsonObjValueByKey(jsonObject, "postInfo");
			String messege = "";
			String other = "";
			// groupLimit only appears in the type 9 sentence, where it is the member count.
			String groupLimit = JsonUtils.getJsonObjValueByKey(jsonObject,
					"groupLimit");
			// Types 1 to 10 start with the other user's nickname, and 11 to 16 leave it empty
			// because the sentence speaks to the reader. A type with no case leaves both parts
			// empty.
			switch (type) {
			case 1:
				
				messege = nickName;
				// The quoted item gets the same font and underline markup as the name at the end,
				// so the result is markup text, not plain text.
				other = "的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "帖子被我们看中罗 ";
				break;
			case 2:

				messege = nickName;
				other = "的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "帖子被围观啦";
				break;
			case 3:
				
				messege = nickName;
				other = "的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "评论成功上位";
				break;
			case 4:
			
				messege = nickName;
				other = "评论了您的" + "<font color=#ef2748> <u>" + postInfo
						+ "</u> </font>" + "帖子哦，看看她怎么说滴";
				break;
			case 5:
				messege = nickName;
				other = "参与了您" + "<font color=#ef2748> <u>" + postInfo
						+ "</u> </font>" + "帖子的回复啦，赶紧看看去";
				break;
			case 6:
			
				messege = nickName;
				other = "申请的" + "<font color=#ef2748> <u>" + groupName
						+ "</u> </font>" + "团通过审核啦，邀你携手闯天涯~";
				break;
			case 7:
			
				messege = nickName;
				other = "创建了" + "<font color=#ef2748> <u>" + groupName
						+ "</u> </font>" + "团，求抱大腿~";
				break;
			case 8:
		
				messege = nickName;
				// Type 8 has no post or group, so this sentence has no highlighted part.
				other = "关注你啦，要不要和她交个朋友？！";
				break;
			case 9:

				messege = nickName;
				other = "的" + "<font color=#ef2748> <u>" + groupName + "</u> </font>"
						+ "已经有" + groupLimit + "人啦，赏光去瞧瞧呗~";
				break;
			case 10:

				messege = nickName;
				other = "对您" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "话题的评论成功上位啦 ";
				break;
			case 11:

				// The name is empty here, but the final join still puts an empty underlined font
				// span before the sentence.
				messege = "";
				other = "您的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "文章被我们看中罗 ";
				break;
			case 12:

				messege = "";
				other = "您的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "帖子被围观啦 ";
				break;
			case 13:

				messege = "";
				other = "您的" + "<font color=#ef2748> <u>" + postInfo + "</u> </font>"
						+ "评论成功上位 ";
				break;
			case 14:
		
				messege = "";
				other = "您申请的" + "<font color=#ef2748> <u>" + groupName
						+ "</u> </font>" + "团通过审核啦，溜一圈去吧";
				break;
			case 15:
			
				messege = "";
				other = "您抱大腿成功啦，快去和其他腿毛聊一聊吧";
				break;
			case 16:
		
				messege = "";
				other = "您加入的" + "<font color=#ef2748> <u>" + groupName
						+ "</u> </font>" + "团已经消失在人海中啦";
				break;
		
			}
			// Example: type 2 with nickName "N" and postInfo "X" gives the font span around N,
			// then "的", then the span around X, then "帖子被围观啦".
			String html = "<font color=#ef2748> <u>" + messege + "</u> </font>" + other;

			return html;
		}
		// 初始化消息通知
		public static String initType(List<Map<String, String>> listmap, int position) {
			 
			// Reads "msgId" rather than "messageSmallType" and parses no JSON, so no checked
			// exception is declared; a bad id still throws NumberFormatException.
			int type = Integer.parseInt(listmap.get(position).get("msgId"));
			 
			String content = "";
			 
			// Ids 9 and 10 give the same sentence, and any id outside 1 to 20 returns an empty
			// string.
			switch (type) {
			case 1:
				content = "你还没有注册哦，更多的新鲜玩法等你来体验~ GO!";
				break;
			case 2:
				content = "欢迎来到蜜活，寻找蜜一样的生活，助手小蜜欢迎您哦~~";
				break;
			case 3:
				content = "您的世界还是一片空白，小蜜等你来丰富哦~ GO!";
				break;
			case 4:
				content = "据小蜜了解，您的个人情报还没齐全哦~ GO!";
				break;
			case 5:
			 
				content = "您还没有签过到哦，每天签到积分积少成多。GO!";
				break;
			case 6:
			
				content = "您是不忘了什么？签到！GO!";
				break;
			case 7:
			
				content = "更多私密话题，等着您来围观哦~ GO!";
				break;
			case 8:
				content = "还没找到感兴趣的话题么，再找一找呗~ GO!";
				break;
			case 9:
			 
				content = "有没有想吐槽滴，露一手呗？还可以获得积分哦~ GO";
				break;
			case 10:
		 
				content = "有没有想吐槽滴，露一手呗？还可以获得积分哦~ GO";
				break;
			case 11:
		 
				content = "好东西要和小伙伴们一起分享哦，还可以获得积分，一举两得~ GO";
				break;
			case 12:
				 
				content = "快来分享，带你体验飞一般的升级快感！ GO";
				break;
			case 13:
				 
				content = "快来领表情包啦，等得花儿都谢了~ GO";
				break;
			case 14:
			 
				content = "当您成为民女时候，可以获得第一套表情哦~ GO";
				break;
			case 15:
			 
				content = "跟着男神走一个，看看男神都用啥？ GO";
				break;
			case 16:
		 
				content = "男神都用啥，您瞧仔细了么~ GO";
				break;
			case 17:
		 
				content = "人生不能孤孤单单，还是需要有几个小伙伴一起逗B的！ GO";
				break;
			case 18:
			 
				content = "再这样下去你会孤独终老的，赶紧找个伴去吧！ GO";
				break;
			case 19:
		 
				content = "还没有属于自己的后宫？赶紧创一个呗！GO";
				break;
			case 20:
			 
				content = "再不创一个后宫，美女都被人家抢走啦！GO";
				break;
		
			}

			return content;
		}
		// 初始化消息动态消息标题，不带HTML标签
		public static String initTitleNoLink(List<Map<String, String>> listmap, int position)
				throws JSONException {
			// Parses the row exactly as initTitle does, with the same preconditions and
			// exceptions.
			int type = Integer.parseInt(listmap.get(position).get("messageSmallType"));

		 
			JSONObject jsonObject = new JSONObject(listmap.get(position).get(
					"messageParam"));
	 
			String nickName = JsonUtils.getJsonObjValueByKey(jsonObject, "nickName");
			String groupName = JsonUtils.getJsonObjValueByKey(jsonObject, "groupName");
			String postInfo = JsonUtils.getJsonObjValueByKey(jsonObject, "postInfo");
			String messege = "";
			String other = "";
			String groupLimit = JsonUtils.getJsonObjValueByKey(jsonObject,
					"groupLimit");
			// The type table and wording match initTitle without markup, so a template change has
			// to be made in both switches.
			switch (type) {
			case 1:
			 
				messege = nickName;
				other = "的" + postInfo + "帖子被我们看中罗 ";
				break;
			case 2:
				 
				messege = nickName;
				other = "的" + postInfo + "帖子被围观啦";
				break;
			case 3:
			 
				messege = nickName;
				other = "的" + postInfo + "评论成功上位";
				break;
			case 4:
			 
				messege = nickName;
				other = "评论了您的" + postInfo + "帖子哦，看看她怎么说滴";
				break;
			case 5:
				messege = nickName;
				other = "参与了您" + postInfo + "帖子的回复啦，赶紧看看去";
				break;
			case 6:
			 
				messege = nickName;
				other = "申请的" + groupName + "团通过审核啦，邀你携手闯天涯~";
				break;
			case 7:
			 
				messege = nickName;
				other = "创建了" + groupName + "团，求抱大腿~";
				break;
			case 8:
			
				messege = nickName;
				other = "关注你啦，要不要和她交个朋友？！";
				break;
			case 9:
			 
				messege = nickName;
				other = "的" + groupName + "已经有" + groupLimit + "人啦，赏光去瞧瞧呗~";
				break;
			case 10:
			 
				messege = nickName;
				other = "对您" + postInfo + "话题的评论成功上位啦 ";
				break;
			case 11:
		 
				messege = "";
				other = "您的" + postInfo + "文章被我们看中罗 ";
				break;
			case 12:
				 
				messege = "";
				other = "您的" + postInfo + "帖子被围观啦 ";
				break;
			case 13:
				 
				messege = "";
				other = "您的" + postInfo + "评论成功上位 ";
				break;
			case 14:
			 
				messege = "";
				other = "您申请的" + groupName + "团通过审核啦，溜一圈去吧";
				break;
			case 15:
			
				messege = "";
				other = "您抱大腿成功啦，快去和其他腿毛聊一聊吧";
				break;
			case 16:
			
				messege = "";
				other = "您加入的" + groupName + "团已经消失在人海中啦";
				break;
		 
			}
			// For types 11 to 16 the name is empty, so the result is just the sentence.
			String html = messege + other;

			return html;
		}

}

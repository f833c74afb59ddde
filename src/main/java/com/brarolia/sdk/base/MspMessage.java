/*
 * Wraps a core Message in two typed views that read and write it directly. Head maps named fields
 * (message type, sender, receiver, token, contact, event, passwords, ids) onto header values and
 * header attributes of the wrapped Message. Body keeps a parameter collection in step with the
 * Message's params text, which is key=value lines joined by CRLF. Static factories build request
 * or response wrappers, reusing a given Message or creating one, and the response factory turns a
 * request type into its matching response type. Head and Body are inner classes that read the
 * enclosing message field on every call, so setMessage redirects both existing views.
 */
package com.brarolia.sdk.base;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.model.Message;
import com.brarolia.sdk.utils.SecurityUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each instance owns exactly one Head and one Body, created by the private constructors, so every
 * wrapper must come from the create factories.
 */
public class MspMessage {

	/**
	 * Separator between a parameter's key and value; decoding splits only at its first occurrence,
	 * so a value may itself contain an equals sign.
	 */
	public static final String MESSAGE_PARAMS_SPLIT_EQUALS = "=";
	/**
	 * Separator between parameter lines; encoding puts it between entries but never after the last
	 * one.
	 */
	public static final String MESSAGE_PARAMS_SPLIT_NEWLINE = "\r\n";

	// Message对象
	private Message message;
	// 消息头
	private Head head;
	// 消息体
	private Body body;

	public Head getHead() {
		return head;
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Needs message to be set; every Head and Body accessor also dereferences it, so after
	 * setMessage(null) they throw NullPointerException.
	 */
	public void markResponse() {
		message.markResponseType();
	}

	public boolean isResponse() {
		return message.isResponseType();
	}

	public Message getMessage() {
		return this.message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	private MspMessage() {
		message = new Message();
		head = new Head();
		body = new Body();
	}

	private MspMessage(Message message) {
		this.message = message;
		head = new Head();
		body = new Body();
	}

	public static MspMessage createRequestMessage(MsgType messageType) {
		return createRequestMessage(null, messageType);
	}

	/**
	 * A given Message is wrapped by reference, so header writes made here, starting with
	 * MessageType, land on the caller's object.
	 */
	public static MspMessage createRequestMessage(Message message, MsgType msgType) {
		MspMessage mspMessage = null;
		if (message != null) {
			mspMessage = new MspMessage(message);
		} else {
			mspMessage = new MspMessage();
		}

		mspMessage.getHead().setMsgType(msgType);

		return mspMessage;
	}

	public static MspMessage createResponseMessage(MsgType messageType) {
		return createResponseMessage(null, messageType);
	}

	/**
	 * The type argument names the request being answered, not the response to send; the response
	 * type is derived from it below.
	 */
	public static MspMessage createResponseMessage(Message message, MsgType messageType) {
		MspMessage mspMessage = null;
		if (message != null) {
			mspMessage = new MspMessage(message);
		} else {
			mspMessage = new MspMessage();
		}
		Head head = mspMessage.getHead();
		// Each request code 100x maps to its response code 200x, for example SIGNIN_REQ (1002)
		// gives SIGNIN_RESP (2002); any other input, including a response type or UNKNOWN, gives
		// UNKNOWN, and a null type throws NullPointerException from the switch.
		switch (messageType) {
			case SIGNUP_REQ:
				head.setMsgType(MsgType.SIGNUP_RESP);
				break;
			case SIGNIN_REQ:
				head.setMsgType(MsgType.SIGNIN_RESP);
				break;
			case SERVICE_REQ:
				head.setMsgType(MsgType.SERVICE_RESP);
				break;
			case SUBCRIBE_REQ:
				head.setMsgType(MsgType.SUBCRIBE_RESP);
				break;
			case NOTIFY_REQ:
				head.setMsgType(MsgType.NOTIFY_RESP);
				break;
			case PUBLISH_REQ:
				head.setMsgType(MsgType.PUBLISH_RESP);
				break;
			case MESSAGE_REQ:
				head.setMsgType(MsgType.MESSAGE_RESP);
				break;
			case GET_OFFLINE_MSG_REQ:
				head.setMsgType(MsgType.GET_OFFLINE_MSG_RESP);
				break;

			default:
				head.setMsgType(MsgType.UNKNOWN);
				break;
		}

		// Runs after the type header is written and flags the wrapped Message as a response
		// through markResponseType.
		mspMessage.markResponse();

		return mspMessage;
	}

	/**
	 * Request codes start at 1001 and responses at 2001, and each response code is its request
	 * code plus 1000; Head stores these numbers as decimal text in the MessageType header.
	 */
	public static enum MsgType {
		UNKNOWN(0), // 未知的消息类型
		SIGNUP_REQ(1001), // 注册请求
		SIGNUP_RESP(2001), // 注册响应
		SIGNIN_REQ(1002), // 登录请求
		SIGNIN_RESP(2002), // 登录响应
		SERVICE_REQ(1003), // 服务请求
		SERVICE_RESP(2003), // 服务响应
		SUBCRIBE_REQ(1004), // 订阅请求
		SUBCRIBE_RESP(2004), // 订阅响应
		NOTIFY_REQ(1005), // 订阅通知
		NOTIFY_RESP(2005), // 订阅通知响应
		PUBLISH_REQ(1006), // 发布请求
		PUBLISH_RESP(2006), // 发布响应
		MESSAGE_REQ(1007), // 消息请求
		MESSAGE_RESP(2007), // 消息响应
		GET_OFFLINE_MSG_REQ(1008), // 获取离线消息请求
		GET_OFFLINE_MSG_RESP(2008); // 获取离线消息响应

		private Integer value;

		private MsgType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan over all constants; a code with no match yields UNKNOWN rather than null,
		 * for example 2005 gives NOTIFY_RESP and 3000 gives UNKNOWN.
		 */
		public static MsgType getMsgType(int type) {
			for (MsgType msgType : MsgType.values()) {
				if (type == msgType.value) {
					return msgType;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Message消息体
	 * 
	 */
	public class Body {
		// 消息参数集合
		protected MspCollection parameters = new MspCollection();

		/**
		 * 获取消息参数集合
		 * 
		 * @return 消息参数集合
		 */
		public MspCollection getParameters() {
			// Lazily rebuilds the collection from the params text when it is null or empty, so a
			// wrapper around a received Message sees its parameters; decodeParams leaves a
			// non-null collection, so the result is never null.
			if (parameters == null || parameters.isEmpty()) {
				decodeParams();
			}

			return parameters;
		}

		/**
		 * 设置消息参数集合
		 * 
		 * @param parameters
		 *            消息参数集合
		 */
		public void setParameters(MspCollection parameters) {
			// Keeps the given collection by reference and rewrites the whole params text from it,
			// dropping any earlier lines; a null collection writes empty text.
			this.parameters = parameters;

			encodeParams();
		}

		/**
		 * 添加消息参数
		 * 
		 * @param key
		 *            参数名称
		 * @param value
		 *            参数值
		 */
		public void addParameter(String key, String value) {
			if (parameters == null) {
				parameters = new MspCollection();
			}

			// The collection and the params text are updated together. The text gets a new line
			// even if the key is already present. An empty collection is decoded from the text
			// first, so the params of a wrapped message are kept.
			getParameters().add(key, value);

			// Appends only the new line rather than re-encoding, so the text grows by one
			// key=value line per call.
			appendParam(key, value);
		}

		/**
		 * 获取消息参数
		 * 
		 * @param key
		 *            参数名称
		 * @return 参数值
		 */
		public String getParameter(String key) {
			// Same lazy decode as getParameters, so a lookup on a freshly wrapped Message works
			// before any other Body call.
			if (parameters == null || parameters.isEmpty()) {
				decodeParams();
			}

			return parameters.getString(key);
		}

		/**
		 * 清除所有消息参数
		 */
		public void clearParameters() {
			// Clears only the collection, not the params text; because of that, the next
			// getParameters or getParameter sees an empty collection and decodes the old
			// parameters back from the text.
			if (parameters == null) {
				parameters = new MspCollection();
			} else {
				parameters.clear();
			}
		}

		/**
		 * 获取Message文本内容的数据格式描述
		 */
		public String getParametersType() {
			return message.getParamsType();
		}

		/**
		 * 设置Message文本内容的数据格式描述
		 */
		public void setParametersType(String paramsType) {
			message.setParamsType(paramsType);
		}

		/**
		 * 获取Message携带的结果代码
		 */
		public Integer getResult() {
			// The result code and the action below live in fields of the Message itself, not in
			// headers or in the params text.
			return message.getResult();
		}

		/**
		 * 设置Message携带的结果代码
		 */
		public void setResult(Integer result) {
			message.setResult(result);
		}

		/**
		 * 获取Message携带的操作类型
		 */
		public String getAction() {
			return message.getAction();
		}

		/**
		 * 设置Message携带的操作类型
		 */
		public void setAction(String action) {
			message.setAction(action);
		}

		/**
		 * 对消息参数进行编码
		 */
		private void encodeParams() {
			// Entry order follows the iteration order of getMap; for example a map of a=1 and b=2
			// in that order encodes as "a=1\r\nb=2". Keys and values are written as they are, with
			// no escaping of separators.
			StringBuilder params = new StringBuilder();
			if (null != parameters) {
				Map<String, String> map = parameters.getMap();
				if (null != map && !map.isEmpty()) {
					Set<Map.Entry<String, String>> paramsTemp = map.entrySet();
					Iterator<Map.Entry<String, String>> it = paramsTemp.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> paramsEntry = it.next();
						params.append(paramsEntry.getKey());
						params.append(MESSAGE_PARAMS_SPLIT_EQUALS);
						params.append(paramsEntry.getValue());
						if (it.hasNext()) {
							params.append(MESSAGE_PARAMS_SPLIT_NEWLINE);
						}
					}
				}
			}

			// 将参数数据放到params中
			message.setParams(params.toString());
		}

		/**
		 * 追加新的消息参数
		 */
		private void appendParam(String key, String value) {
			// Example: existing text "a=1" plus key b and value 2 becomes "a=1\r\nb=2"; with empty
			// text the result is just "b=2". A null value is appended as the text "null" by
			// StringBuilder.
			String params = message.getParams();

			if (StringUtils.isNotEmpty(params)) {
				params = new StringBuilder(params).append(MESSAGE_PARAMS_SPLIT_NEWLINE).toString();
			} else {
				params = "";
			}

			params = new StringBuilder(params).append(key).append(MESSAGE_PARAMS_SPLIT_EQUALS).append(value).toString();

			// 将参数数据放到params中
			message.setParams(params);
		}

		/**
		 * 对消息参数进行解码
		 */
		private void decodeParams() {
			// 清除所有消息参数
			clearParameters();

			// Steps: trim the whole text, split it on CRLF, trim each line, skip empty lines, then
			// split each line at its first equals sign and trim both parts. Example: " a = 1
			// \r\n\r\nflag" gives a to "1" and flag to an empty string.
			String params = message.getParams();
			if (StringUtils.isNotEmpty(params)) {
				String[] paramsArray = StringUtils.split(StringUtils.trim(params), MESSAGE_PARAMS_SPLIT_NEWLINE);
				for (int i = 0; i < paramsArray.length; i++) {
					// 移除参数两端空格
					String paramTemp = StringUtils.trim(paramsArray[i]);
					if (StringUtils.isNotEmpty(paramTemp)) {
						String[] paramArray = StringUtils.split(paramTemp, MESSAGE_PARAMS_SPLIT_EQUALS, 2);
						if (paramArray.length > 1) {
							parameters.add(StringUtils.trim(paramArray[0]), StringUtils.trim(paramArray[1]));
						} else if (paramArray.length == 1) {
							parameters.add(StringUtils.trim(paramArray[0]), "");
						}
					}
				}
			}
		}

	}

	/**
	 * Message消息头
	 * 
	 */
	public class Head {

		public Integer getSeq() {
			return message.getSeq();
		}

		public void setSeq(Integer seq) {
			message.setSeq(seq);
		}

		public Integer newSeq() {
			return message.newSeq();
		}

		/**
		 * 获取MessageType的值
		 * 
		 */
		public MsgType getMsgType() {
			// A missing or empty header reads as code 0, which is UNKNOWN; a non-numeric header
			// throws NumberFormatException from parseInt.
			String messageType = message.getHeaderValue("MessageType");
			return MsgType.getMsgType(StringUtils.isNotEmpty(messageType) ? Integer.parseInt(messageType) : 0);
		}

		/**
		 * 设置MessageType的值
		 * 
		 */
		public void setMsgType(MsgType msgType) {
			// Stores the numeric code as decimal text, for example SERVICE_REQ becomes "1003"; a
			// null type throws NullPointerException.
			message.addHeader("MessageType", String.valueOf(msgType.getValue()));
		}

		/**
		 * 获取From字段
		 * 
		 */
		public Who getFrom() {
			// Always returns a new Who and never null, even if no From header exists; account and
			// type then carry whatever the header lookups return.
			String account = message.getHeaderValue("From");
			String type = message.getHeaderAttribute("From", "type");
			return new Who(account, type);
		}

		/**
		 * 设置From字段
		 * 
		 */
		public void setFrom(String account, String type) {
			// The type attribute is attached to the header object returned by addHeader, so it
			// sits on this From header rather than on the message.
			message.addHeader("From", account).addAttribute("type", type);
		}

		/**
		 * 设置From字段
		 * 
		 */
		public void setFrom(Who from) {
			// A null argument is ignored, leaving any earlier From header in place.
			if (from != null) {
				message.addHeader("From", from.getAccount()).addAttribute("type",
						from.getType());
			}
		}

		/**
		 * 获取To字段
		 * 
		 */
		public Who getTo() {
			String account = message.getHeaderValue("To");
			String type = message.getHeaderAttribute("To", "type");
			return new Who(account, type);
		}

		/**
		 * 设置To字段
		 * 
		 */
		public void setTo(String account, String type) {
			message.addHeader("To", account).addAttribute("type", type);
		}

		/**
		 * 设置To字段
		 * 
		 */
		public void setTo(Who to) {
			if (to != null) {
				message.addHeader("To", to.getAccount()).addAttribute("type", to.getType());
			}
		}

		/**
		 * 获取Token字段
		 * 
		 */
		public Token getToken() {
			// Returns null when no Token header exists; the value and the optional expires
			// attribute are parsed as Long, and non-numeric text throws NumberFormatException.
			Token token = null;
			String tokenValue = message.getHeaderValue("Token");
			if (StringUtils.isNotEmpty(tokenValue)) {
				String expires = message.getHeaderAttribute("Token", "expires");
				token = new Token(Long.valueOf(tokenValue), StringUtils.isNotEmpty(expires) ? Long.valueOf(expires) : null);
			}
			return token;
		}

		/**
		 * 设置Token字段
		 * 
		 */
		public void setToken(Long token, Long expires) {
			// A null token writes nothing, even if an expiry is given; the expiry is only attached
			// to a token header that exists.
			if (token != null) {
				Message.Header tokenHeader = message.addHeader("Token", String.valueOf(token));
				if (expires != null) {
					tokenHeader.addAttribute("expires", String.valueOf(expires));
				}
			}
		}

		/**
		 * 设置Token字段
		 * 
		 */
		public void setToken(Token token) {
			// A null expiry writes no attribute, since addAttribute skips a null value.
			if (token != null) {
				message.addHeader("Token", String.valueOf(token.getValue())).addAttribute("expires",
						token.getExpires() == null ? null : String.valueOf(token.getExpires()));
			}
		}

		/**
		 * 获取Via字段
		 * 
		 */
		public String getVia() {
			return message.getHeaderValue("Via");
		}

		/**
		 * 设置Via字段
		 * 
		 */
		public void setVia(String via) {
			message.addHeader("Via", via);
		}

		/**
		 * 获取Path字段
		 * 
		 */
		public String getPath() {
			return message.getHeaderValue("Path");
		}

		/**
		 * 设置Path字段
		 * 
		 */
		public void setPath(String path) {
			message.addHeader("Path", path);
		}

		/**
		 * 获取Contact字段
		 * 
		 */
		public Contact getContact() {
			// Parses the "tel:X;mail:Y" form written by setContact. Example: "tel:123;mail:a@b"
			// gives tel 123 and mail a@b. A piece is kept only if it splits into exactly two parts
			// on the colon, and the names must match exactly before trimming. With no header, this
			// returns null.
			String contact = message.getHeaderValue("Contact");
			if (StringUtils.isNotEmpty(contact)) {
				String[] temp = contact.split(";");
				String tel = null, mail = null;
				for (String object : temp) {
					String[] pair = object.split(":");
					if (pair.length == 2) {
						if ("tel".equals(pair[0])) {
							tel = pair[1].trim();
						} else if ("mail".equals(pair[0])) {
							mail = pair[1].trim();
						}
					}
				}
				return new Contact(tel, mail);
			}

			return null;
		}

		/**
		 * 设置Contact字段
		 * 
		 */
		public void setContact(Contact contact) {
			if (contact != null) {
				StringBuilder buffer = new StringBuilder();
				if (StringUtils.isNotEmpty(contact.getTel())) {
					buffer.append("tel").append(":").append(contact.getTel());
				}
				// The semicolon is always written, so a contact with neither field stores ";",
				// which getContact reads back as a Contact with both fields null.
				buffer.append(";");
				if (StringUtils.isNotEmpty(contact.getMail())) {
					buffer.append("mail").append(":").append(contact.getMail());
				}
				message.addHeader("Contact", buffer.toString());
			}
		}

		/**
		 * 设置Contact字段
		 * 
		 */
		public void setContact(String tel, String mail) {
			// Builds the same text as the Contact overload but always writes the header, even when
			// both arguments are empty.
			StringBuilder buffer = new StringBuilder();
			if (StringUtils.isNotEmpty(tel)) {
				buffer.append("tel").append(":").append(tel);
			}
			buffer.append(";");
			if (StringUtils.isNotEmpty(mail)) {
				buffer.append("mail").append(":").append(mail);
			}
			message.addHeader("Contact", buffer.toString());
		}

		/**
		 * 获取Event字段
		 * 
		 */
		public Event getEvent() {
			// Only Event-Name decides whether an Event is returned; origin, origin type and filter
			// are read as they are and may be absent.
			Event event = null;
			String eventName = message.getHeaderValue("Event-Name");
			if (StringUtils.isNotEmpty(eventName)) {
				String eventOrig = message.getHeaderValue("Event-Orig");
				String eventOrigType = message.getHeaderAttribute("Event-Orig", "type");
				String eventFilter = message.getHeaderValue("Event-Filter");
				event = new Event(eventName, eventOrig, eventOrigType, eventFilter);
			}
			return event;
		}

		/**
		 * 设置Event字段
		 * 
		 */
		public void setEvent(Event event) {
			// Writes the three event headers in one go, with the origin type as an attribute of
			// Event-Orig.
			if (event != null) {
				message.addHeader("Event-Name", event.getName());
				message.addHeader("Event-Orig", event.getOrig()).addAttribute("type",
						event.getOrigType());
				message.addHeader("Event-Filter", event.getFilter());
			}
		}

		/**
		 * 设置Event字段
		 * 
		 */
		public void setEvent(String eventName, String eventOrig, String eventOrigType, String eventFilter) {
			// Unlike the Event overload, this one also skips the write when the name is an empty
			// string.
			if (StringUtils.isNotEmpty(eventName)) {
				message.addHeader("Event-Name", eventName);
				message.addHeader("Event-Orig", eventOrig).addAttribute("type", eventOrigType);
				message.addHeader("Event-Filter", eventFilter);
			}
		}

		/**
		 * 获取Password字段
		 * 
		 */
		public String getPassword() {
			// The header holds AES ciphertext in Base64 as written by setPassword; an empty or
			// missing header returns null without decrypting.
			String encryptedPassword = message.getHeaderValue("Password");
			return StringUtils.isNotEmpty(encryptedPassword) ? SecurityUtils.AES.decryptWithBase64(encryptedPassword) : null;
		}

		/**
		 * 设置Password字段
		 * 
		 */
		public void setPassword(String password) {
			// An empty password writes nothing, so an earlier Password header stays as it was.
			if (StringUtils.isNotEmpty(password)) {
				message.addHeader("Password", SecurityUtils.AES.encryptWithBase64(password));
			}
		}

		/**
		 * 获取Route字段
		 * 
		 */
		public String getRoute() {
			return message.getHeaderValue("Route");
		}

		/**
		 * 设置Route字段
		 * 
		 */
		public void setRoute(String route) {
			message.addHeader("Route", route);
		}

		/**
		 * 获取ServicePassword字段
		 * 
		 */
		public String getServicePassword() {
			// Same scheme as the login password: Base64 AES ciphertext in the header, decrypted on
			// read, and null when the header is absent or empty.
			String encryptedServicePassword = message.getHeaderValue("ServicePassword");
			return StringUtils.isNotEmpty(encryptedServicePassword) ? SecurityUtils.AES.decryptWithBase64(encryptedServicePassword) : null;
		}

		/**
		 * 设置ServicePassword字段
		 * 
		 */
		public void setServicePassword(String servicePassword) {
			if (StringUtils.isNotEmpty(servicePassword)) {
				message.addHeader("ServicePassword", SecurityUtils.AES.encryptWithBase64(servicePassword));
			}
		}

		/**
		 * 获取LoginId字段
		 * 
		 */
		public Integer getLoginId() {
			// Parsed with Integer.valueOf; a missing or empty header gives null, and non-numeric
			// text throws NumberFormatException.
			String loginId = message.getHeaderValue("LoginId");
			return StringUtils.isNotEmpty(loginId) ? Integer.valueOf(loginId) : null;
		}

		/**
		 * 设置LoginId字段
		 * 
		 */
		public void setLoginId(Integer loginId) {
			if (loginId != null) {
				message.addHeader("LoginId", String.valueOf(loginId));
			}
		}

		/**
		 * 获取StatusCode字段
		 * 
		 */
		public Integer getStatusCode() {
			// Same parsing rules as getLoginId; the header holds the plain number, not a
			// StatusCode constant.
			String statusCode = message.getHeaderValue("StatusCode");
			return StringUtils.isNotEmpty(statusCode) ? Integer.valueOf(statusCode) : null;
		}

		/**
		 * 设置StatusCode字段
		 * 
		 */
		public void setStatusCode(Integer statusCode) {
			// A null code writes nothing; callers working with the StatusCode enum pass its
			// getValue result here.
			if (statusCode != null) {
				message.addHeader("StatusCode", String.valueOf(statusCode));
			}
		}

		/**
		 * 账号对象
		 * 
		 */
		public class Who {
			// 帐号
			private String account;
			// 账号类型
			private String type;

			/**
			 * Plain holder built by getFrom and getTo; either field may be null when the header or
			 * its type attribute is absent.
			 */
			public Who(String account, String type) {
				this.account = account;
				this.type = type;
			}

			public String getAccount() {
				return account;
			}

			public String getType() {
				return type;
			}
		}

		/**
		 * 验证令牌对象
		 * 
		 */
		public class Token {
			// 令牌
			private Long value;
			// 过期时间
			private Long expires;

			/**
			 * Built only when a Token header exists; expires stays null when the header carries no
			 * expires attribute.
			 */
			public Token(Long value, Long expires) {
				this.value = value;
				this.expires = expires;
			}

			public Long getValue() {
				return value;
			}

			public Long getExpires() {
				return expires;
			}

			public boolean isTimeout() {
				return false;
			}
		}

		/**
		 * 联系方式对象
		 * 
		 */
		public class Contact {
			// 电话
			private String tel;
			// 邮件
			private String mail;

			public Contact(String tel, String mail) {
				this.tel = tel;
				this.mail = mail;
			}

			public String getMail() {
				return mail;
			}

			public String getTel() {
				return tel;
			}
		}

		/**
		 * 消息事件对象
		 * 
		 */
		public class Event {
			// 事件名称
			private String name;
			// 事件发布帐号
			private String orig;
			// 帐号类型
			private String origType;
			// 过滤类型
			private String filter;

			/**
			 * The origin type comes from the type attribute of the Event-Orig header; the other
			 * three fields come from header values.
			 */
			public Event(String name, String orig, String origType, String filter) {
				this.name = name;
				this.orig = orig;
				this.origType = origType;
				this.filter = filter;
			}

			public String getName() {
				return name;
			}

			public String getOrig() {
				return orig;
			}

			public String getOrigType() {
				return origType;
			}

			public String getFilter() {
				return filter;
			}
		}
	}

	/**
	 * 状态码(Message)
	 * 
	 */
	public static enum StatusCode {
		// 成功
		OK(200),
		// 用户接受未登录
		ACCEPTED(202),
		// 请求错误
		BAD_REQUEST(400),
		// 用户未登录
		UNAUTHORIZED(401),
		// 无权限/未订购业务
		NOT_BUY(402),
		// 被禁止
		FORBIDDEN(403),
		// 请求的资源不存在
		NOT_FOUND(404),
		// 未允许的事件类型
		EVENT_NOT_ALLOWED(405),
		// 请求超时
		TIME_OUT(408),
		// 已过期
		EXPIRED(460),
		// 内部服务错误
		INTERNAL_SERVER_ERROR(500),
		// 未实现的功能
		NOT_IMPLEMENTED(501),
		// 服务不可用
		SERVICE_UNAVAILABLE(503),
		// 带宽超限
		BANDWIDTH_LIMIT_EXCEEDED(509);

		private final int value;

		/**
		 * Holds HTTP-like numeric codes; there is no lookup from a number back to a constant, so a
		 * value read through Head.getStatusCode stays a plain Integer.
		 */
		public final int getValue() {
			return value;
		}

		StatusCode(int value) {
			this.value = value;
		}
	}

	/**
	 * 账号类型
	 */
	public interface WhoType {
		// 手机号码
		public static final String ACCT_TYPE_TEL = "tel";
		// 邮箱
		public static final String ACCT_TYPE_MAIL = "mail";
		// 服务名
		public static final String ACCT_TYPE_SERVICE = "sc";
		// 用户编号
		public static final String ACCT_TYPE_USERID = "uid";
		// 服务账号
		public static final String ACCT_TYPE_SERVER = "sv";
		// 终端虚拟ID
		public static final String ACCT_TYPE_VE = "ve";
	}
}

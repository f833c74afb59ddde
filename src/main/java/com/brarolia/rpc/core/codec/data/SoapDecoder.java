/*
 * Turns each chunk of bytes that a MINA session delivers into one Message by parsing it as a SOAP
 * XML document. decode drains the buffer and hands the bytes to parseMessage. parseMessage builds
 * a namespace-aware DOM and finds Envelope. parseHeaders then copies each Header child element
 * into a message header, and parseBody reads Action, Result and Params from the first element
 * inside Body. Every lookup goes through getElementByTagName, which matches direct children by
 * local name, so any namespace prefix is accepted.
 */
package com.brarolia.rpc.core.codec.data;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.model.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析基于Soap协议的数据（从其他系统或模块过来的数据）
 */
public class SoapDecoder implements ProtocolDecoder {

	/**
	 * The logger is named RPCLog rather than after the class, so decode errors land in the same
	 * log as the encoder's.
	 */
	private static final Logger logger = LoggerFactory.getLogger("RPCLog");

	public SoapDecoder(Charset cs) {

	}

	@Override
	public void decode(IoSession ioSession, IoBuffer ioBuffer,
			ProtocolDecoderOutput protocolDecoderOutput) throws Exception {
		// The whole remaining buffer is treated as one complete document, and no bytes are held
		// back between calls.
		if (ioBuffer.hasRemaining()) {
			byte[] tmp = new byte[ioBuffer.remaining()];
			ioBuffer.get(tmp);
			Message message = parseMessage(tmp);
			protocolDecoderOutput.write(message);
		}
	}

	/**
	 * 解析Soap数据
	 * @param pBtMessage
	 * @return
	 */
	private Message parseMessage(byte[] pBtMessage) {
		Message message = new Message();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is what makes getLocalName return Envelope for SOAP-ENV:Envelope;
		// without it getLocalName returns null and no lookup would match.
		factory.setNamespaceAware(true);
		ByteArrayInputStream is = null;
		Document doc;
		try {
			// 禁止DOCTYPE声明，防止外部实体注入
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			is = new ByteArrayInputStream(pBtMessage);
			doc = builder.parse(is);
		} catch (Exception e) {
			logger.error("Soap字符串加载异常", e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error("输入流关闭异常", e);
				}
			}
		}

		// If the root element is not an Envelope, envelope is null, both parse steps receive null
		// and the message keeps its defaults.
		Node envelope = getElementByTagName(doc, "Envelope");
		// 解析头
		parseHeaders(message, getElementByTagName(envelope, "Header"));
		// 解析消息体
		parseBody(message, getElementByTagName(envelope, "Body"));

		return message;
	}

	/**
	 * 解析消息头
	 * @param pMessage
	 * @param header
	 */
	private void parseHeaders(Message pMessage, Node header) {
		if (header != null) {
			NodeList nodes = header.getChildNodes();
			// 读取头信息
			for (int i = 0; i < nodes.getLength(); i++) {
				final Node child = nodes.item(i);
				// Only elements become headers, named by local name, so whitespace text between
				// them and a namespace prefix are ignored.
				if (Node.ELEMENT_NODE != child.getNodeType()) {
					continue;
				}
				// getTextContent joins all descendant text, so a header with nested elements gets
				// their combined text as its value.
				Message.Header msgHeader = pMessage.addHeader(child.getLocalName(), child.getTextContent());

				if (child.hasAttributes()) {
					NamedNodeMap map = child.getAttributes();
					for (int j = 0; j < map.getLength(); j++) {
						Node node = map.item(j);
						// Attributes are stored under their qualified name, prefix included, and
						// namespace declarations on the element appear here as attributes too.
						msgHeader.addAttribute(node.getNodeName(), node.getNodeValue());
					}
				}
			}
		}
	}

	/**
	 * 解析消息体（主要是Params内容）
	 * @param pMessage
	 * @param pBody
	 */
	private void parseBody(Message pMessage, Node pBody) {
		if (pBody != null) {
			Node service = null;
			NodeList nodes = pBody.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				service = nodes.item(i);
				// Only the first element child of Body is used. The test runs on the full name, so
				// ser:ServiceResponse marks a response, while ServiceRequest leaves the default
				// type.
				if (Node.ELEMENT_NODE == service.getNodeType()) {
					if (service.getNodeName().contains("ServiceResponse")) {
						pMessage.markResponseType();
					}
					break;
				}
			}

			// ACTION
			Node node = getElementByTagName(service, "Action");
			if (node != null) {
				pMessage.setAction(node.getTextContent());
			}

			// RESULT
			node = getElementByTagName(service, "Result");
			if (node != null) {
				pMessage.setResult(node.getTextContent());
			}

			// PARAMS
			node = getElementByTagName(service, "Params");
			if (node != null) {
				if (node.hasAttributes()) {
					// The attribute is looked up by its plain name, so a prefixed form such as
					// x:type is not found.
					Node attr = node.getAttributes().getNamedItem("type");
					if (attr != null) {
						pMessage.setParamsType(attr.getNodeValue());
					}
				}
				pMessage.setParams(node.getTextContent());
			}
		}
	}

	/**
	 * 根据元素名称，加载节点
	 * @param node
	 * @param tag
	 * @return
	 */
	private Node getElementByTagName(Node node, String tag) {
		// Returns null for a null node or an empty tag, and searches only direct children, not
		// deeper descendants.
		if (node != null && StringUtils.isNotEmpty(tag)) {
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node temp = nodeList.item(i);
				if (Node.ELEMENT_NODE == temp.getNodeType()
						&& tag.equals(temp.getLocalName())) {
					return temp;
				}
			}
		}
		return null;
	}

	/**
	 * The decoder keeps no per-session state, so there is nothing to release or flush.
	 */
	@Override public void dispose(IoSession ioSession) throws Exception {

	}

	@Override public void finishDecode(IoSession ioSession,
			ProtocolDecoderOutput protocolDecoderOutput) throws Exception {

	}
}

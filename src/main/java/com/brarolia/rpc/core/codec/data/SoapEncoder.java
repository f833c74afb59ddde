/*
 * Builds a SOAP envelope for each outgoing Message and stores the serialized bytes back on it
 * before passing it on. encode creates a DOM Envelope and appends the Header from createSoapHeader
 * and the Body from createSoapBody. parseDocumentToString serializes the tree in the configured
 * charset, and transferChar then rewrites carriage-return sequences. The body holds one
 * ServiceRequest or ServiceResponse element with optional Action, Result and Params children, the
 * same layout SoapDecoder reads back. Objects that are not a Message are logged and dropped.
 */
package com.brarolia.rpc.core.codec.data;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.rpc.core.model.Message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 将消息编码为基于Soap协议的数据
 */
public class SoapEncoder implements ProtocolEncoder {

    /**
     * Envelope, Header and Body share this namespace under the SOAP-ENV prefix, while the service
     * element uses its own namespace and the ser prefix.
     */
    private static final String SOAP_NAMESPASE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_PREFIX = "SOAP-ENV";
    private static final String SERVICE_NAMESPASE = "http://www.brarolia.com/msp/service";
    private static final String SERVICE_PREFIX = "ser";

    private static final Logger logger = LoggerFactory.getLogger("RPCLog");

    /**
     * The charset is used both as the serializer's declared encoding and to turn the final string
     * into bytes, so the two match.
     */
    private Charset charset;

    public SoapEncoder(Charset cs){
        charset = cs;
    }

    @Override
    public void encode(IoSession ioSession, Object o, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {

        // null already fails instanceof, so a null object falls through to the warning like any
        // other non-Message.
        if(o != null && o instanceof Message){
            Message msg = (Message) o;
            // 构造DOM树
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElementNS(SOAP_NAMESPASE, "Envelope");
            // Setting the prefix after creation makes the element serialize as SOAP-ENV:Envelope
            // instead of unprefixed.
            root.setPrefix(SOAP_PREFIX);
            doc.appendChild(root);

            root.appendChild(createSoapHeader(doc, msg));
            root.appendChild(createSoapBody(doc, msg));

            // 输出
            String str = parseDocumentToString(doc);
            str = transferChar(str);
            // An empty result writes nothing. Otherwise the Message itself, not a buffer, goes to
            // the output, carrying the bytes set on it.
            if(StringUtils.isNotEmpty(str)){
                msg.setEncodedMessage(str.getBytes(charset.displayName()));
                protocolEncoderOutput.write(msg);
            }

        }else{
            logger.warn("Cannot encoder with Soap! The object is [" + o + "]");
        }
    }

    /**
     * 特殊字符转义替换
     * @param str
     * @return
     */
    private String transferChar(String str){
        if (StringUtils.isNotEmpty(str)) {
            // 处理特殊字符
            str = str.replaceAll("&#13;", "\r");
            str = str.replaceAll("&#d;", "\r");
            str = str.replaceAll("\r\r", "\r");
        }

        return str;
    }

    /**
     * 构造Soap消息体
     * @param doc
     * @param msg
     * @return
     */
    private static Element createSoapBody(Document doc, Message msg) {
        // 消息类型
        String msgType = null;
        // The element name is the only mark of direction; the decoder checks whether that name
        // contains ServiceResponse.
        if(msg.isResponseType()){
            msgType = "ServiceResponse";
        }else{
            msgType = "ServiceRequest";
        }

        Element body = doc.createElementNS(SOAP_NAMESPASE, "Body");
        body.setPrefix(SOAP_PREFIX);

        Element service = doc.createElementNS(SERVICE_NAMESPASE, msgType);
        service.setPrefix(SERVICE_PREFIX);
        body.appendChild(service);

        // ACTION
        if(StringUtils.isNotEmpty(msg.getAction())){
            // Action, Result and Params are created without a namespace, so they serialize
            // unprefixed inside the ser element.
            Element action = doc.createElement("Action");
            action.setTextContent(msg.getAction());
            service.appendChild(action);
        }

        // RESULT
        if(msg.getResult() != null){
            Element result = doc.createElement("Result");
            result.setTextContent(String.valueOf(msg.getResult()));
            service.appendChild(result);
        }

        // PARAMS
        String params = msg.getParams();
        // Params is skipped when empty, and its type attribute is added only together with it, so
        // a type without params is not sent.
        if(StringUtils.isNotEmpty(params)){
            Element elem = doc.createElement("Params");
            elem.setTextContent(params);
            service.appendChild(elem);
            if(StringUtils.isNotEmpty(msg.getParamsType())){
                elem.setAttribute("type", msg.getParamsType());
            }
        }

        return body;
    }

    /**
     * 构造消息头
     *
     * @param doc
     * @param msg
     * @see {@link Message.Header}
     */
    private static Element createSoapHeader(Document doc, Message msg) {
        Element header = doc.createElementNS(SOAP_NAMESPASE, "Header");
        header.setPrefix(SOAP_PREFIX);
        Map<String, Message.Header> headerParams = msg.getHeaders();
        // A null or empty map still yields an empty Header element, so the envelope always has
        // one.
        if (headerParams == null || headerParams.isEmpty()) {
            return header;
        }

        Iterator<String> keys = headerParams.keySet().iterator();
        while (keys.hasNext()) {
            // 头属性
            String key = keys.next();
            // Element names come from each header's own name, not from the map key, and text
            // content is escaped by the serializer.
            Message.Header headNode = headerParams.get(key);
            String value = headNode.getValue();
            // createElement throws if the name is not a legal XML name, which aborts the whole
            // encode.
            Element headElem = doc.createElement(headNode.getName());
            header.appendChild(headElem);
            headElem.setTextContent(value);

            // 属性
            Map<String, String> attributeMap = headNode.getAttributes();
            if (attributeMap != null && !attributeMap.isEmpty()) {
                Iterator<String> attributeKeys = attributeMap.keySet().iterator();
                while (attributeKeys.hasNext()) {
                    String attrKey = attributeKeys.next();
                    String attrValue = attributeMap.get(attrKey);
                    // Attributes are added in the map's iteration order, and because they come
                    // from map keys no attribute is set twice.
                    headElem.setAttribute(attrKey, attrValue);
                }
            }
        }

        return header;
    }

    /**
     * 将XML文档转换为字符串
     *
     * @param doc
     * @return
     * @throws Exception
     */
    private String parseDocumentToString(Node doc) throws Exception {
        String str = null;
        // 转换Source
        Source source = new DOMSource(doc);

        // 转换Result
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        // Output goes to memory and is then turned back into a string with the same charset it was
        // encoded in.
        Result result = new StreamResult(outputstream);

        // 设置输出属性
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        // 设置输出编码
        xformer.setOutputProperty(OutputKeys.ENCODING, charset.displayName());
        // The xml method writes non-ASCII text as characters (html would write &eacute;, which an
        // XML parser rejects); the XML declaration is left out.
        xformer.setOutputProperty(OutputKeys.METHOD, "xml");
        // With no declaration and no indentation, the payload is the envelope alone, without added
        // whitespace text between elements.
        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        xformer.setOutputProperty(OutputKeys.INDENT, "no");

        // XML文档转换文本
        try {
            xformer.transform(source, result);
            str = outputstream.toString(charset.displayName());
        } catch (Exception e) {
            logger.error("Soap Xml转换字符串异常!", e);
            throw e;
        } finally {
            if (outputstream != null) {
                outputstream.close();
            }
        }

        return str;
    }

    /**
     * The encoder holds no per-session resources, so there is nothing to release.
     */
    @Override public void dispose(IoSession ioSession) throws Exception {

    }
}

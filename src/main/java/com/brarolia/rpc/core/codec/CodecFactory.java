/*
 * Turns a MinaConfigAbstract into Mina ProtocolCodecFilters for two layers: getTransportFilter
 * wraps the codec chosen by the transport type, and getDataFilter wraps the codec chosen by the
 * codec type. Only the HTTP transport and the P_SOAP codec build anything; every other constant
 * throws IllegalArgumentException, so a config must use those two values before either filter is
 * built. Each returned factory hands the same encoder and decoder instances to every IoSession.
 */
package com.brarolia.rpc.core.codec;

import com.brarolia.rpc.core.RemotingConstants;
import com.brarolia.rpc.core.codec.data.SoapDecoder;
import com.brarolia.rpc.core.codec.data.SoapEncoder;
import com.brarolia.rpc.core.codec.transport.HttpDecoder;
import com.brarolia.rpc.core.codec.transport.HttpEncoder;
import com.brarolia.rpc.core.mina.MinaConfigAbstract;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CodecFactory {
	 public static ProtocolCodecFilter getTransportFilter(final MinaConfigAbstract param) {
		 return new ProtocolCodecFilter(getTransportFactory(param));
	 }
	 public static ProtocolCodecFilter getDataFilter(final MinaConfigAbstract param) {
		 return new ProtocolCodecFilter(getDataFactory(param));
	 }
	 /**
	  * Charset and keep-alive are read from param once, when the factory is built; switching on a
	  * null transport type throws NullPointerException before any case runs.
	  */
	 public static ProtocolCodecFactory getTransportFactory(final MinaConfigAbstract param) {
		 RemotingConstants.TransportType transportType = param.getTransportType();
		 switch(transportType) {
		 case UNKNOWN_TRANSPORT:
			 throw new IllegalArgumentException("encoder&decoder");
		 case TLS:
			 throw new IllegalArgumentException("encoder&decoder");
		 case TCP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case UDP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case SCTP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case DCCP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case DTLS:
			 throw new IllegalArgumentException("encoder&decoder");
		 case HTTP:
			 // Held in final locals so the anonymous factory returns these two objects for every
			 // session instead of building new ones per call.
			 final ProtocolEncoder encoder = new HttpEncoder(param.getCharset(), param.isKeepAlive());
			 final ProtocolDecoder decoder = new HttpDecoder(param.getCharset());
			 return new ProtocolCodecFactory() {
					@Override
				    public ProtocolEncoder getEncoder(IoSession session) {
				        return encoder;
				    }
					@Override
				    public ProtocolDecoder getDecoder(IoSession session) {
				        return decoder;
				    }
		    };
		 case HTTPS:
			 throw new IllegalArgumentException("encoder&decoder");
		 case MAX_TRANSPORT:
			 throw new IllegalArgumentException("encoder&decoder");
		 // Every current constant has its own case, so default is reached only by a constant added
		 // to TransportType later.
		 default:
			 throw new IllegalArgumentException("encoder&decoder");
		 }
	 }
	 
	 /**
	  * Same pattern for the data layer: the SOAP codecs get only the charset, and a null codec
	  * type throws NullPointerException at the switch.
	  */
	 public static ProtocolCodecFactory getDataFactory(final MinaConfigAbstract param) {
		 RemotingConstants.CodecType codecType = param.getCodecType();
		 switch(codecType) {
		 case P_SOAP:
			 final ProtocolEncoder encoder = new SoapEncoder(param.getCharset());
			 final ProtocolDecoder decoder = new SoapDecoder(param.getCharset());
			 return new ProtocolCodecFactory() {
				 @Override
				 public ProtocolEncoder getEncoder(IoSession session) {
					 return encoder;
				 }
				 @Override
				 public ProtocolDecoder getDecoder(IoSession session) {
					 return decoder;
				 }
			 };
		 case P_JSON:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_TLV:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_HTTP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_SOAP_ON_HTTP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_JSON_ON_HTTP:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_PDU:
			 throw new IllegalArgumentException("encoder&decoder");
		 case P_MTP:
			 throw new IllegalArgumentException("encoder&decoder");
		 // Reached only by a CodecType constant that has no case here.
		 default:
			 throw new IllegalArgumentException("encoder&decoder");
		 }
	 }

}

/*
 * Exposes a Parlay X SMS web-service endpoint that checks send and delivery-status requests,
 * raises a fault alarm and usage record for each problem, and hands valid requests to the
 * inherited CommonLayer.process pipeline. The container supplies a ServletEndpointContext through
 * init. Every operation uses it to look up its MdsContext policies, and destroy clears it, so
 * operations can only be used between those two calls. sendSms checks, in order, the database
 * service, the arguments, the context policies and the SmsMmmMBean settings, then packs them into
 * a parameter array for an SmsMmmOffloader. getSmsDeliveryStatus has the same shape, with one
 * request identifier and an SmsConvey, while logo and ringtone sends are always refused.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.mds.comm.CommonLayer;
import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.comm.Response;
import com.ibm.mds.comm.ServiceHandlingInfo;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.comm.support.CountryCodeMBean;
import com.ibm.mds.sms.comm.RequestInformation;
import com.ibm.mds.sms.mapp.SmsConvey;
import com.ibm.mds.sms.mapp.parlay.SmsMmmOffloader;
import com.ibm.mds.sms.mapp.parlay.mbean.SmsMmmMBean;
import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.common.SimpleReference;
import com.ibm.soa.parlayx21.sms.DeliveryInformation;
import com.ibm.soa.parlayx21.sms.SmsFormat;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * A JSR 109 version of the SendSms service. Provides the
 * remoting functionality.
 */
public class SendSmsBindingImpl extends CommonLayer implements SendSms,
		ServiceLifecycle {
	/**
	 * Set by init and cleared by destroy; every operation reads it to get the MdsContext and
	 * passes it to process.
	 */
	private ServletEndpointContext jaxrpcContext;

	/**
	 * Sends a text message.
	 *
	 * @param addresses
	 *            Addresses to which to send message. CAN'T BE NULL
	 *
	 * @param senderName
	 *            String to identify the sender
	 *
	 * @param charging
	 *            Charging information CAN BE NULL
	 *
	 * @param message
	 *            The message text, CAN'T BE NULL OR EMPTY
	 *
	 * @param receiptRequest
	 *            That which holds all necessary info to register for the
	 *            delivery receipt. Only allowed when confirm delivery is
	 *            enabled.
	 *
	 * @return A string ID associated with this request that can be used to
	 *         query for the delivery status of the message.
	 */
	public String sendSms(URI[] addresses, String senderName,
			ChargingInformation charging, String message,
			SimpleReference receiptRequest) throws RemoteException,
			com.ibm.soa.parlayx21.common.PolicyException,
			com.ibm.soa.parlayx21.common.ServiceException {
		final String method = "sendSms";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method
				+ " method");
		entering(method);
		
		// Collects usage-record fields. The same map goes to every writeUsageRecord call below, so
		// entries added by earlier checks are also logged with later failures.
		HashMap map = new HashMap();
		// The argument checks below do not throw at once. Each failing check raises its own fault
		// alarm and replaces this exception, so every problem is alarmed but only the last one
		// found is thrown.
		ServiceException serviceEx = null;
	    // The database check runs before any argument is examined, so an unavailable database
	    // reports SOAM1600 even for a malformed request. Its alarm uses the cached server name
	    // instead of an MdsContext.
	    CountryCodeMBean ccMbean = CountryCodeMBean.getInstance();
	    boolean status = ccMbean.checkDatabaseService();
	    if(!status){
	    	faultAlarm("SOAM1600", "SMS_PARLAY_SERVICE",getServerName(), "0000");
	    	throw createServiceException("SVC0001",
                new String[] { "SOAM1600" });
	    }
		
		MdsContext mdsContext = getMdsContext(jaxrpcContext);
		if (addresses == null) {
			serviceEx = createServiceException("SVC0002",
					new String[] { "addresses" });
			faultAlarm("SOAM1520", "SMS_PARLAY_SERVICE", mdsContext);
		} else if (addresses.length > 0) {
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i].toString().length() == 0) {
					map.put("addresses", "null");
					serviceEx=createServiceException("SVC0002",
							new String[] { "addresses" });
					faultAlarm("SOAM1521", "SMS_PARLAY_SERVICE", mdsContext);
					break;
				}
			}
		}
		// Null and empty messages share the same SVC0002 fault but raise different alarms,
		// SOAM1522 and SOAM1523.
		if (message == null) {
			map.put("message", "null");
			serviceEx=createServiceException("SVC0002", new String[] { "message" });	
			faultAlarm("SOAM1522", "SMS_PARLAY_SERVICE", mdsContext);		
		} else if (message.length() == 0) {
			map.put("message", "null");
			serviceEx=createServiceException("SVC0002", new String[] { "message" });	
			faultAlarm("SOAM1523", "SMS_PARLAY_SERVICE", mdsContext);		
		}

		String txID = null;
		// Missing policies throw immediately, ahead of any argument error collected above, so a
		// misconfigured context takes precedence over a bad request.
		String virtualNumber = mdsContext
				.getPolicy("service.standard.VirtualNumber");
		trace(method, "service.standard.VirtualNumber is " + virtualNumber);
		if (virtualNumber == null) {
			map.put("service.standard.VirtualNumber", "null");
			writeUsageRecord("SMS_PARLAY_SERVICE", method,
					13, mdsContext, map);
			error(method,
					"service.standard.VirtualNumber is not set in the context.");
			faultAlarm("SOAM1800", "SMS_PARLAY_SERVICE",
					mdsContext);
			throw createServiceException("SVC0001",
					new String[] { "SOAM1800" });
		}
		String confirmDeliveryStr = getMdsContext(jaxrpcContext).getPolicy(
				"service.config.ConfirmDelivery");
		trace(method, "service.config.ConfirmDelivery is "
				+ Boolean.valueOf(confirmDeliveryStr).booleanValue());
		boolean confirmDelivery = false;
		if (confirmDeliveryStr == null) {
			map.put("service.config.ConfirmDelivery", "null");
			writeUsageRecord("SMS_PARLAY_SERVICE", method,
					13, mdsContext, map);
			error(method,
					"service.config.ConfirmDelivery is not set in the context.");
			faultAlarm("SOAM1801",
					"SMS_PARLAY_SERVICE", mdsContext);
			throw createServiceException("SVC0001",
					new String[] { "SOAM1801" });
		}
		// Boolean.valueOf gives true only for "true" in any letter case. For example, "TRUE"
		// enables confirmation, while "yes" or "1" disables it.
		confirmDelivery = Boolean.valueOf(confirmDeliveryStr);
		// A receipt request is only accepted when delivery confirmation is enabled. The receipt
		// fields are still checked below, so each of their problems also raises its own alarm.
		if (!(receiptRequest == null)) {
			if (confirmDelivery == false) {
				error("sendSms", "Confirm Delivery receipt is not supported");
				faultAlarm("SOAM1651", "SMS_PARLAY_SERVICE", mdsContext);
				trace(method,"service.config.ConfirmDelivery="+Boolean.valueOf(confirmDeliveryStr).booleanValue());
				serviceEx =createServiceException("SVC0002",
							new String[] { "service.config.ConfirmDelivery" });
			}
		}
		if (!(receiptRequest == null)) {
			String endpointUri = receiptRequest.getEndpoint() == null ? null
					: receiptRequest.getEndpoint().toString();
			if (!(endpointUri == null) && (!(endpointUri.length() == 0))) {
				// A non-empty endpoint must pass isPermittedEndpoint and must answer a HEAD
				// request with HTTP 200. Because of short-circuit evaluation, the network probe
				// runs only when the permission check passes.
				if (!isPermittedEndpoint(endpointUri, mdsContext) || exists(endpointUri) == false) {
					error(method, "Not a valid endPointURI");
			        faultAlarm("SOAM1663", "SMS_SMPP_SERVICE",mdsContext);
			        serviceEx =createServiceException("SVC0002",
							new String[] { "endpoint" });
				}
			} else {
				// Null and empty endpoints get the same fault and differ only in their alarm code,
				// SOAM1538 versus SOAM1539.
				if(endpointUri == null) {
					error(method, "EndPointURI is Null");
				    faultAlarm("SOAM1538", "SMS_SMPP_SERVICE",mdsContext);
				    serviceEx =createServiceException("SVC0002",
							new String[] { "endpoint" });
				} else {
					if(endpointUri.length() == 0) {
						error(method, "EndPointURI is Null");
					    faultAlarm("SOAM1539", "SMS_SMPP_SERVICE",mdsContext);
					    serviceEx =createServiceException("SVC0002",
								new String[] { "endpoint" });
					}
				}
			}
			if ((null != receiptRequest.getInterfaceName())
					&& (!(receiptRequest.getInterfaceName().length() == 0))) {
				if (receiptRequest.getInterfaceName() == "") {
					error(method, "InterfaceName is Empty");
				    faultAlarm("SOAM1541", "SMS_SMPP_SERVICE",mdsContext);
				    serviceEx =createServiceException("SVC0002",
							new String[] { "interfaceName" });
				}
			} else {
				error(method, "InterfaceName is Null");
		        faultAlarm("SOAM1540", "SMS_SMPP_SERVICE",mdsContext);
		        serviceEx =createServiceException("SVC0002",
						new String[] { "interfaceName" });
			}
			// A null correlator raises SOAM1536 and an empty one SOAM1535, both with the same
			// SVC0002 fault.
			if (null == receiptRequest.getCorrelator()) {
				error(method, "Correlator is Null");
			    faultAlarm("SOAM1536", "SMS_SMPP_SERVICE",mdsContext);
			    serviceEx =createServiceException("SVC0002",
						new String[] { "correlator" });
			} else if (receiptRequest.getCorrelator().length() == 0) {
				error(method, "Correlator is Empty");
			    faultAlarm("SOAM1535", "SMS_SMPP_SERVICE",mdsContext);
			    serviceEx =createServiceException("SVC0002",
						new String[] { "correlator" });
			}
		}
		// Charging information, when present, must carry a non-null, non-empty description.
		// Whether charging is allowed at all is decided later from policy.
		if (!(charging == null)) {
			if (!(null == charging.getDescription())
					&& (!(charging.getDescription().length() == 0))) {
				if (charging.getDescription() == "") {
					error(method,
							"Charging is supported and Description is Empty");
			        faultAlarm("SOAM1665", "SMS_SMPP_SERVICE",
									mdsContext);
			        serviceEx=createServiceException("SVC0002",
							new String[] { "chargingDescription" });
				}
			} else {
				error(method,
						"Charging is supported and Description is Null");
		        faultAlarm("SOAM1664", "SMS_SMPP_SERVICE",
								mdsContext);
		        serviceEx=createServiceException("SVC0002",
						new String[] { "chargingDescription" });
			}
		}
		// Builds the usage record for a rejected request from the exception's message id, text and
		// variables plus the addresses and message text. It is written once, just before the
		// collected exception is thrown.
		if(serviceEx != null){
			map.putAll(getUsageDataFromException(serviceEx));
            if(addresses == null) {
                map.put("addresses", null);
            }else if (addresses.length > 0) {
                for (int i = 0; i < addresses.length; i++) {
                   map.put("addresses",addresses[i].toString());
                }
            }
            map.put("MESSAGE", message);
			writeUsageRecord("SMS_PARLAY_SERVICE", method,
					13, mdsContext,
					map);
			throw serviceEx;
		}
		String chargingSupportedStr = mdsContext
				.getPolicy("service.standard.ChargingSupported");
		trace(method, "service.standard.ChargingSupported is "
				+ chargingSupportedStr);
		boolean chargingSupported = false;
		// Without a ChargingSupported policy this check is skipped and any charging information
		// passes on. If the policy is set to anything but "true", supplying charging yields
		// POL0008.
		if (chargingSupportedStr != null) {
			chargingSupported = Boolean.valueOf(chargingSupportedStr);
			if ((!chargingSupported) && (charging != null)) {
				error(method, "Charging is not supported");
				map.put("service.standard.ChargingSupported",
						chargingSupportedStr);
				writeUsageRecord("SMS_PARLAY_SERVICE", method,
						13, mdsContext, map);
				faultAlarm("SOAM1560", "SMS_PARLAY_SERVICE",
						mdsContext);
				throw createPolicyException("POL0008", new String[] {});
			}
		}
		String parlayServiceName = null;
		int retryCount = 0;
		int retryDelay = 0;
		Integer maxMessageSize = null;
		Integer maxTargets = null;
		boolean autoRetry = false;
		SmsMmmMBean smsMmmMBean = SmsMmmMBean.getInstance();
		// Each attribute is read as a String and parsed. Only the three JMX exceptions are mapped,
		// to SOAM1802 through SOAM1804; a non-numeric value would surface as a
		// NumberFormatException from Integer.valueOf.
		try {
			parlayServiceName = (String)smsMmmMBean.getAttribute("ParlayServiceName");
			retryCount = Integer.valueOf((String)smsMmmMBean.getAttribute("RetryCount"));
			retryDelay = Integer.valueOf((String)smsMmmMBean.getAttribute("RetryDelay"));
			autoRetry = Boolean.valueOf((String)smsMmmMBean.getAttribute("AutoRetry"));
			maxMessageSize = Integer.valueOf((String)smsMmmMBean.getAttribute("MaxMessageSize"));
			maxTargets = Integer.valueOf((String)smsMmmMBean.getAttribute("MaxTargets"));
		}catch (AttributeNotFoundException e) {
            faultAlarm("SOAM1802", "SMS_PARLAY_SERVICE", mdsContext);
            writeUsageRecord("SMS_PARLAY_SERVICE", method,
                             13, mdsContext, map);
            throw createServiceException("SVC0001", new String[] {"SOAM1802"});
        } catch (MBeanException e) {
            faultAlarm("SOAM1803", "SMS_PARLAY_SERVICE", mdsContext);
            writeUsageRecord("SMS_PARLAY_SERVICE", method,
                             13, mdsContext, map);
            throw createServiceException("SVC0001", new String[] {"SOAM1803"});
        } catch (ReflectionException e) {
            faultAlarm("SOAM1804", "SMS_PARLAY_SERVICE", mdsContext);
            writeUsageRecord("SMS_PARLAY_SERVICE", method,
                             13, mdsContext, map);
            throw createServiceException("SVC0001", new String[] {"SOAM1804"});
        }
		// Wraps the MBean limits in the alias map that process receives as one of the parameters.
		HashMap aliasToNetworkInfo = createAliasToNetworkInfoMapping(
				maxTargets, maxMessageSize);
		// txID is still null here; the identifier is filled in from the response of process.
		RequestInformation requestInfo = new RequestInformation(txID, -1, 0,
				confirmDelivery, parlayServiceName, autoRetry, retryCount,
				retryDelay);
		// Passed by position, so adding or reordering entries changes what each index holds for
		// the receiver.
		Object[] parameters = { senderName, charging, message,
				receiptRequest, aliasToNetworkInfo, virtualNumber,
				requestInfo };
		try {
			ServiceHandlingInfo handlingInfo = process(jaxrpcContext,
					"SMS_PARLAY_SERVICE", "sendSms", addresses, parameters,
					new SmsMmmOffloader());
			// On success the transaction id is the response object cast to String. A null response
			// leaves txID null, and null is then returned to the caller.
			if (handlingInfo.isSuccess()) {
				trace(method, "CommonLayer.process reports success");
				Response response = handlingInfo.getResponse();
				if (null == response) {
					warning(method,
							"I never should have made it here--Common Layer goofed up");
				} else {
					trace(method, "Response from CommonLayer = '" + response
							+ "'");
					txID = (String) response.getResponse();
				}
			} else {
				trace(method, "CommonLayer.process reports failure");
				warning(method,
						"I never should have made it here--Common Layer goofed up");
				// If handleFailure returns instead of throwing, txID stays null and null is
				// returned.
				handlingInfo.handleFailure();
			}
		} finally {
			// exiting is traced only for calls that reach this try block; the earlier throws leave
			// without it.
			exiting(method);
		}
		return txID;
	}

	/**
	 * Sending logos is not supported; raises a fault alarm and always throws
	 * a ServiceException.
	 *
	 * @exception com.ibm.soa.parlayx21.common.ServiceException
	 *                Always thrown
	 */
	public String sendSmsLogo(URI[] addresses, String senderName,
			ChargingInformation charging, byte[] image, SmsFormat smsFormat,
			SimpleReference receiptRequest) throws RemoteException,
			com.ibm.soa.parlayx21.common.PolicyException,
			com.ibm.soa.parlayx21.common.ServiceException {
		MdsContext mdsContext = getMdsContext(jaxrpcContext);
		// The same operation name fills both message-variable arrays of the SOAM0006 alarm.
		String[] msgs = { "sendSmsLogo", "sendSmsLogo" };
		faultAlarm("SOAM0006", msgs, msgs, "SMS_PARLAY_SERVICE",
				mdsContext);
		throw createServiceException("SVC0001",
				new String[] { "SOAM0006" });
	}
	

	/**
	 * Sending ringtones is not supported; raises a fault alarm and always
	 * throws a ServiceException.
	 *
	 * @exception com.ibm.soa.parlayx21.common.ServiceException
	 *                Always thrown
	 */
	public String sendSmsRingtone(URI[] addresses, String senderName,
			ChargingInformation charging, String ringtone,
			SmsFormat smsFormat, SimpleReference receiptRequest)
			throws RemoteException, PolicyException, ServiceException {
		MdsContext mdsContext = getMdsContext(jaxrpcContext);
		String[] msgs = { "sendSmsRingtone", "sendSmsRingtone" };
		faultAlarm("SOAM0006", msgs, msgs, "SMS_PARLAY_SERVICE",
				mdsContext);
		throw createServiceException("SVC0001",
				new String[] { "SOAM0006" });
	}

	/**
	 * Retrieves the delivery status regarding a previous "send" request
	 *
	 * @param requestIdentifier
	 *            ID that was returned for a previous send request.
	 *
	 * @return Delivery Information
	 *
	 * @exception com.ibm.soa.parlayx21.common.ServiceException
	 *                Thrown if the request identifier is invalid or the
	 *                request could not be processed
	 */
	public DeliveryInformation[] getSmsDeliveryStatus(String requestIdentifier)
			throws RemoteException, PolicyException, ServiceException {
		final String method = "getSmsDeliveryStatus";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method
				+ " method");
		entering(method);
		
		// Same database availability check as in sendSms, done before the request identifier is
		// examined.
		CountryCodeMBean ccMbean = CountryCodeMBean.getInstance();
	    boolean status = ccMbean.checkDatabaseService();
	    if(!status){
	    	faultAlarm("SOAM1600", "SMS_PARLAY_SERVICE",getServerName(), "0000");
	    	throw createServiceException("SVC0001",
                new String[] { "SOAM1600" });
	    }
	    
		DeliveryInformation[] deliveryInfo = null;
		Object[] parameters = { requestIdentifier };
        ServiceException serviceEx = null;
        MdsContext mdsContext = getMdsContext(jaxrpcContext);
        
        // Null and empty identifiers get the same SVC0002 fault but distinct alarms. The two cases
        // exclude each other, so at most one is recorded, and it is thrown at once after its usage
        // record.
        if (requestIdentifier == null) {
            serviceEx = createServiceException("SVC0002", new String[] { "requestIdentifier" });
            faultAlarm("SOAM1526", "SMS_PARLAY_SERVICE",mdsContext);
        } else if (requestIdentifier.length() == 0) {
            serviceEx = createServiceException("SVC0002", new String[] { "requestIdentifier" });   
            faultAlarm("SOAM1527", "SMS_PARLAY_SERVICE",mdsContext);        
        }
        if(serviceEx != null){
            HashMap map = new HashMap();
            map.putAll(getUsageDataFromException(serviceEx));
            map.put("requestIdentifier", requestIdentifier);
            writeUsageRecord("SMS_PARLAY_SERVICE", "getSmsDeliveryStatus",
                    13, mdsContext,map);
            throw serviceEx;
        }
		try {
			// Unlike in sendSms, this process overload takes no address array, and SmsConvey is
			// the handler.
			ServiceHandlingInfo handlingInfo = process(jaxrpcContext,
					"SMS_PARLAY_SERVICE", "getSmsDeliveryStatus", parameters,
					new SmsConvey());
			if (handlingInfo.isSuccess()) {
				trace(method, "CommonLayer.process reports success");
				Response response = handlingInfo.getResponse();
				if (null == response) {
					warning(method,
							"I never should have made it here--Common Layer goofed up");
				} else {
					trace(method, "Response from CommonLayer = '" + response
							+ "'");
					// The delivery entries come from getResponses, cast to an array; a null
					// response leaves the result null.
					deliveryInfo = (DeliveryInformation[]) response
							.getResponses();
				}
			} else {
				trace(method, "CommonLayer.process reports failure");
				warning(method,
						"I never should have made it here--Common Layer goofed up (somewhere in Ben's code)");
				handlingInfo.handleFailure();
			}
		} finally {
			exiting(method);
		}
		return deliveryInfo;
	}

	/**
	 * Needed method by JSR 109.
	 */
	public void init(Object context) throws javax.xml.rpc.ServiceException {
		// The container calls this before any request. The cast throws ClassCastException if a
		// different context type is supplied.
		jaxrpcContext = (ServletEndpointContext) context;
	}

	/**
	 * Releases the endpoint context.
	 */
	public void destroy() {
		jaxrpcContext = null;
	}

	/**
	 * Creates and returns a hash map(String, NetworkConfigInfo[]) where the key
	 * is the alias and NetworkConfigInfo[] is the matching NetworkConfigInfo to
	 * the alias. Only the default alias is supported, so a single global
	 * NetworkConfigInfo is added to the hashMap.
	 *
	 * @param maxTargets
	 *            The maximum number of targets allowed.
	 * @param maxMessageSize
	 *            The maximum message size.
	 * @return The HashMap
	 */
	private HashMap createAliasToNetworkInfoMapping(Integer maxTargets,
			Integer maxMessageSize) {
		final String method = "createAliasToNetworkInfo";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method
				+ " method");
		entering(method);
		// Example: maxTargets 10 and maxMessageSize 160 give a map of "default" to a one-element
		// array holding a NetworkConfigInfo with remote id DEFAULT, 10 max targets and a 160 max
		// message size.
		HashMap aliasToNetworkConfig = new HashMap();
		NetworkConfigInfo[] networkConfigArray = new NetworkConfigInfo[1];
		NetworkConfigInfo networkConfig = new NetworkConfigInfo();
		networkConfig.setRemoteID("DEFAULT");
		networkConfig.setMaxMessageSize(maxMessageSize);
		networkConfig.setMaxTargetsSize(maxTargets);
		networkConfigArray[0] = networkConfig;
		aliasToNetworkConfig.put("default",
				networkConfigArray);
		exiting(method);
		return aliasToNetworkConfig;
	}
	/**
	 * Tries to populate as much of the request element as possible for use in
	 * UsageRecords.
	 * 
	 * @param e
	 *            the exception
	 * @return map
	 */
	protected static Map getUsageDataFromException(Exception e) {
		HashMap result = new HashMap(4);
		String vars[] = null;

		// A ServiceException or PolicyException carries message id, text
		// and variables we want to log
		if (e instanceof ServiceException) {
			ServiceException se = (ServiceException) e;
			result.put("ERRORMESSAGE_ID", se.getMessageId());
			result.put("ERROR_DETAILS", se.getText());
			vars = se.getVariables();
		} else if (e instanceof PolicyException) {
			PolicyException pe = (PolicyException) e;
			result.put("ERRORMESSAGE_ID", pe.getMessageId());
			result.put("ERROR_DETAILS", pe.getText());
			vars = pe.getVariables();
		}
		else {
			// Any other exception records only its toString under ERROR_TYPE, with no message id
			// or details.
			result.put("ERROR_TYPE", e.toString());
		}
		// Variables are numbered from 1. For example, variables {"addresses"} produce
		// ERRORVARIABLE1=addresses, alongside ERRORMESSAGE_ID and ERROR_DETAILS.
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				result.put("ERRORVARIABLE" + (i + 1), vars[i]);
			}
		}
		return result;

	}

	/**
	 * Checks whether a HEAD request to the URL answers with HTTP 200 within ENDPOINT_TIMEOUT,
	 * without following a redirect.
	 * 
	 * @param URLName -
	 *            URL String
	 * @return true if the URL responds with HTTP 200, else false
	 */
	private boolean exists(String URLName) {
		// Any failure is caught and reported as false, including a malformed URL, a non-HTTP URL
		// that fails the cast, or a timeout.
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(URLName)
					.openConnection();
			// Redirects are not followed, so a 301 or 302 answer counts as not existing.
			con.setInstanceFollowRedirects(false);
			con.setConnectTimeout(ENDPOINT_TIMEOUT);
			con.setReadTimeout(ENDPOINT_TIMEOUT);
			// HEAD asks only for the status line and headers, so no body is downloaded.
			con.setRequestMethod("HEAD");
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Shared by all instances and filled on first use from the WebSphere admin service.
	 */
	private static String serverName = null;
	private String getServerName() {		
		if (serverName == null) {
			AdminService adminService = AdminServiceFactory.getAdminService();
			ObjectName server = adminService.getLocalServer();
			// The name key property of the local server's ObjectName is what the
			// database-unavailable alarms report as the server.
			serverName = server.getKeyProperty("name");
		}		
		return serverName;
	}
}

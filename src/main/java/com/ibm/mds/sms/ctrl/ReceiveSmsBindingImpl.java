/*
 * Serves a JAX-RPC request for the SMS messages stored under a registration identifier. Each call
 * first checks the database service, then validates the identifier, and only then hands the
 * request to the inherited CommonLayer process step with an SmsConvey. Rejected calls raise a
 * fault alarm, write a usage record built from the exception's data, and throw a ServiceException.
 * The endpoint context comes from init and is cleared by destroy, and the local server name is
 * cached in a static field shared by all instances.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.mds.comm.CommonLayer;
import com.ibm.mds.comm.Response;
import com.ibm.mds.comm.ServiceHandlingInfo;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.comm.support.CountryCodeMBean;
import com.ibm.mds.sms.mapp.SmsConvey;
import com.ibm.soa.parlayx21.common.PolicyException;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.soa.parlayx21.sms.SmsMessage;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

public class ReceiveSmsBindingImpl extends CommonLayer implements ReceiveSms, ServiceLifecycle {
   /**
    * Set by init and nulled by destroy; getReceivedSms passes it to getMdsContext and process, so
    * calls are expected between those two lifecycle methods.
    */
   private ServletEndpointContext jaxrpcContext;   
   /**
    * Filled on first use by getServerName and then reused by every instance for the life of the
    * class.
    */
   private static String serverName = null;
   
   /**
    * This method retrieves an array of messages stored for the specified registration.
    * @param registrationIdentifier Identifier for the registration the retrieved messages are for.
    * @return An array of SmsMessage objects.
    * @throws PolicyException
    * @throws ServiceException
    */
   public SmsMessage[] getReceivedSms( String registrationIdentifier ) throws RemoteException, com.ibm.soa.parlayx21.common.PolicyException, com.ibm.soa.parlayx21.common.ServiceException {
        String method = "getReceivedSms";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method + " method");
		entering(method);
        
        ServiceException serviceEx = null;
        // The database check comes before argument validation, so with the database unavailable
        // even a null identifier is reported as SVC0001.
        CountryCodeMBean ccMbean=CountryCodeMBean.getInstance();
        boolean status=ccMbean.checkDatabaseService();
        if(!status){
        	// No MdsContext exists yet at this point, so the alarm is keyed by the server name
        	// instead.
        	faultAlarm("SOAM1600", "SMS_PARLAY_SERVICE", getServerName(), "0000");
        	throw createServiceException("SVC0001", new String[] {"SOAM1600"} );
        	
        }
        MdsContext mdsContext = getMdsContext(jaxrpcContext);
        // Null and empty identifiers both produce SVC0002 naming registrationIdentifier, but raise
        // different alarm codes, SOAM1544 and SOAM1545.
        if (registrationIdentifier == null){          
			serviceEx = createServiceException("SVC0002", new String[] {"registrationIdentifier"} );
			error(method, "registrationIdentifier is null.");
			faultAlarm("SOAM1544", "SMS_PARLAY_SERVICE", mdsContext);
		} else if (registrationIdentifier.length() == 0) {
			serviceEx = createServiceException("SVC0002", new String[] {"registrationIdentifier"} );
			error(method, "registrationIdentifier is an empty string.");
			faultAlarm("SOAM1545", "SMS_PARLAY_SERVICE", mdsContext);
		} 
        
		if (serviceEx != null) {
			HashMap map = new HashMap();
			// The exception's message id, text and numbered variables go into the record, plus the
			// identifier itself, which is null in the null case.
			map.putAll(getUsageDataFromException(serviceEx));
			map.put("registrationIdentifier", registrationIdentifier);

			writeUsageRecord("SMS_PARLAY_SERVICE","getReceivedSms",13,mdsContext,map);
		    throw serviceEx;
		}

	    // Make an empty array to return in case there's no SmsMessages 
	    // to return, and a convey object to pass to the lower layers.
	    SmsMessage[] result = new SmsMessage[0];
		SmsConvey smsConvey = new SmsConvey();
		Object[] parameters = new Object[] { registrationIdentifier };
		
		try {
			ServiceHandlingInfo serviceHandlingInfo = process(jaxrpcContext, "SMS_PARLAY_SERVICE", "getReceivedSms", 
											 			      parameters, smsConvey);
			
			// On success with a null Response, result keeps its zero-length array, so callers get
			// an empty array, never null.
			if (serviceHandlingInfo.isSuccess()) {
				trace(method, "CommonLayer.process reports success");

				Response response = serviceHandlingInfo.getResponse();
				if (null == response){
		         	warning(method, "I never should have made it here--Common Layer goofed up (somewhere in Sam's code)");
				} else {
					trace(method, new StringBuffer("Response from CommonLayer = '").append(response).append("'").toString());
					// Assumes the lower layers put an SmsMessage array in the response; any other
					// type fails here with ClassCastException.
					result = (SmsMessage[])response.getResponses();
				} 
			} else {
				trace(method, "CommonLayer.process reports failure");
				warning(method, "I never should have made it here--Common Layer goofed up (somewhere in Sam's code)");

				serviceHandlingInfo.handleFailure();
			}
		} finally {
				// Runs only for this try block; the exceptions thrown earlier by the database and
				// validation checks leave without logging exit.
				exiting(method);				
		}
		return result;
	}

/**
  * This method is called by the JAX-RPC framework at initialization time.
  */
  public void init( Object context ) throws javax.xml.rpc.ServiceException {
        jaxrpcContext = (ServletEndpointContext)context;
  }

/**
  * This method is called by the JAX-RPC framework when the endpoint is taken out of service.
  */
  public void destroy() {
        jaxrpcContext = null;
   }

	/**
	 * Extract usage data from an exception
	 */
	protected static Map getUsageDataFromException(Exception e) {
		HashMap result = new HashMap(4);
		String [] vars = null;
		
		// ServiceException and PolicyException contribute id, text and variables; any other
		// exception yields only ERROR_TYPE from toString.
		if (e instanceof ServiceException) { 
			ServiceException se = (ServiceException) e;
			result.put("ERRORMESSAGE_ID",se.getMessageId()); 
			result.put("ERROR_DETAILS",se.getText()); 
			vars = se.getVariables();
		} else if (e instanceof PolicyException) { 
			PolicyException pe = (PolicyException)e;
			result.put("ERRORMESSAGE_ID",pe.getMessageId()); 
			result.put("ERROR_DETAILS",pe.getText()); 
			vars = pe.getVariables();
		} else { 
			result.put("ERROR_TYPE",e.toString()); 
		}

		if (vars != null) {
			for (int i=0;i < vars.length;i++) {
				// Keys are numbered from one, so a two-element variables array gives
				// ERRORVARIABLE1 and ERRORVARIABLE2.
				result.put("ERRORVARIABLE"+(i+1),vars[i]);
			}
			
		}
		
		return result;
		
	}
	
	private String getServerName(){
		// Looked up through the WebSphere AdminService only while the cache is empty, taking the
		// "name" key property of the local server's ObjectName.
		if(serverName == null){
			AdminService adminService = AdminServiceFactory.getAdminService();
			ObjectName server = adminService.getLocalServer();
			serverName = server.getKeyProperty("name");
	    }
		return serverName;
	}
}

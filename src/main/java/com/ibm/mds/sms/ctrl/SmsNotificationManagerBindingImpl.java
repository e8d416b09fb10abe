/*
 * Serves two web-service operations that start and stop SMS notifications for a client reference.
 * Each operation first checks that the database service is up. It then validates its inputs in a
 * fixed order, and on the first bad value it raises a fault alarm, writes a usage record with
 * return code 11 and throws. Valid calls read the Parlay service name from an MBean and hand the
 * packed parameters, with a new offloader, to the inherited process method. Both operations share
 * the endpoint context that init sets and destroy clears.
 */
package com.ibm.mds.sms.ctrl;

import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.comm.Response;
import com.ibm.mds.comm.ServiceHandlingInfo;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.comm.support.CountryCodeMBean;
import com.ibm.mds.sms.mapp.parlay.mbean.SmsMmmMBean;
import com.ibm.soa.parlayx21.common.ServiceException;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.HashMap;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class SmsNotificationManagerBindingImpl extends 
		com.ibm.mds.comm.CommonLayer implements
		com.ibm.mds.sms.ctrl.SmsNotificationManager,
		javax.xml.rpc.server.ServiceLifecycle {

	/**
	 * Set by init and cleared by destroy; both operations pass it to getMdsContext and process, so
	 * a call after destroy hands them null.
	 */
	private javax.xml.rpc.server.ServletEndpointContext jaxrpcContext;
	
    /**
     * Static, so the cached name is shared by all instances and the admin-service lookup runs only
     * while nothing is stored.
     */
    private static String serverName = null;   //contains the server's name

	/**
	 * Validates the activation number and every field of the reference, then forwards the
	 * reference, criteria, a default network mapping and the Parlay service name for processing.
	 * Nothing is returned; success is only traced and failures surface as exceptions.
	 */
	public void startSmsNotification(
			com.ibm.soa.parlayx21.common.SimpleReference reference, 
			java.net.URI smsServiceActivationNumber, 
			java.lang.String criteria) 
				throws java.rmi.RemoteException, 
						com.ibm.soa.parlayx21.common.PolicyException, 
						com.ibm.soa.parlayx21.common.ServiceException {
		
		final String method = "startSmsNotification";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method + " method");
		entering(method);
		
		ServiceException serviceEx = null;
		CountryCodeMBean ccMbean = CountryCodeMBean.getInstance();
		// The database check comes before any context or parameter work. When it fails, the alarm
		// uses the server name and a fixed code in place of the context, and no usage record is
		// written.
		boolean status = ccMbean.checkDatabaseService();
		if (!status) {
         faultAlarm("SOAM1600", "SMS_PARLAY_SERVICE", getServerName(), "0000"); 
			throw createServiceException("SVC0001", new String[] {"SOAM1600"});
		}
		
		MdsContext mdsContext = getMdsContext(jaxrpcContext);
        
        // Usage records carry an empty transaction ID when no MDS context is available.
        String txID = "";
        if (mdsContext != null) {
           txID = mdsContext.getGlobalTransactionID();
        }
			
		// Collects the fields for the usage record; each failed check stores the offending value,
		// or the text null, under its key.
		HashMap map = new HashMap();

		// check all the parameters
		if (smsServiceActivationNumber == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"smsServiceActivationNumber"});
			error(method, "smsServiceActivationNumber is null.");
         faultAlarm("SOAM1542", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("SERVICE_ACTIVATION_NUMBER", "null");
		} else if (smsServiceActivationNumber.toString().length() == 0) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"smsServiceActivationNumber"});
			error(method, "smsServiceActivationNumber is an empty string.");
         faultAlarm("SOAM1543", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("SERVICE_ACTIVATION_NUMBER", 
					smsServiceActivationNumber.toString());
		}
		
		// Throwing here keeps the reference checks from running once the activation number is bad.
		if (serviceEx != null) {
         writeUsageRecord("SMS_PARLAY_SERVICE", "startSmsNotification", 
         			/*RETURN_CODE*/11, txID, map);
			throw serviceEx;
		}
		
		// Reached only with a non-null, non-empty number; this overwrites any earlier entry for
		// the key.
		map.put("SERVICE_ACTIVATION_NUMBER", 
					smsServiceActivationNumber.toString());
		// Checks run in this chain order and stop at the first failure. For example, a null
		// correlator is reported even when the endpoint is also missing, and the endpoint
		// permission check runs only once the endpoint is known to be non-empty.
		if (reference == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"reference"});
			error(method, "reference is null");
         faultAlarm("SOAM1537", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("REFERENCE", "null");
		} else if (reference.getCorrelator() == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"correlator"});
			error(method, "correlator is null");
         faultAlarm("SOAM1536", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("CORRELATOR", "null");
		} else if (reference.getCorrelator().length() == 0) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"correlator"});
			error(method, "correlator is an empty string");
         faultAlarm("SOAM1535", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("CORRELATOR", reference.getCorrelator());
		} else if (reference.getEndpoint() == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"endpoint"});
			error(method, "endpoint is null");
         faultAlarm("SOAM1538", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("ENDPOINT", "null");
		} else if (reference.getEndpoint().toString().length() == 0) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"endpoint"});
			error(method, "endpoint is empty string.");
         faultAlarm("SOAM1539", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("ENDPOINT", reference.getEndpoint().toString());
		} else if (!isPermittedEndpoint(reference.getEndpoint().toString(), mdsContext)) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"endpoint"});
			error(method, "endpoint is not permitted.");
         faultAlarm("SOAM1663", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("ENDPOINT", reference.getEndpoint().toString());
		} else if (reference.getInterfaceName() == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"interfaceName"});
			error(method, "interface name is null");
         faultAlarm("SOAM1540", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("INTERFACE_NAME", "null");
		} else if (reference.getInterfaceName().length() == 0) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"interfaceName"});
			error(method, "interface name is empty string");
         faultAlarm("SOAM1541", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("INTERFACE_NAME", reference.getInterfaceName());
		}
		
		if (serviceEx != null) {
         writeUsageRecord("SMS_PARLAY_SERVICE", "startSmsNotification", 
         			/*RETURN_CODE*/11, txID, map);
			throw serviceEx;
		}
		
		// Every reference field is now present and non-empty, so only availability flags are
		// recorded for endpoint and interface name.
		map.put("CORRELATOR", reference.getCorrelator());
		map.put("ENDPOINT_INFO_AVAILABLE", "Yes");
		map.put("INTERFACE_NAME_AVAILABLE", "Yes");

		String parlayServiceName = null;

      SmsMmmMBean smsMmmMBean = SmsMmmMBean.getInstance();

      try {
         // Each JMX failure while reading the name maps to its own alarm code, a usage record and
         // a service exception that carries that alarm code.
         parlayServiceName =  (String)smsMmmMBean.getAttribute("ParlayServiceName");
      } catch (AttributeNotFoundException e ) {
         // needs attention.  no parlay service name!
         faultAlarm("SOAM1802", "SMS_PARLAY_SERVICE", mdsContext);
         writeUsageRecord("SMS_PARLAY_SERVICE", "startSmsNotification",
                         /*RETURN CODE*/11, txID, map);
			throw createServiceException("SVC0001", new String[] {"SOAM1802"});
	  } catch (MBeanException e) {
          faultAlarm("SOAM1803", "SMS_PARLAY_SERVICE", mdsContext);
          writeUsageRecord("SMS_PARLAY_SERVICE", "startSmsNotification",
                         /*RETURN CODE*/11, txID, map);
			throw createServiceException("SVC0001", new String[] {"SOAM1803"});
	  } catch (ReflectionException e) {
          faultAlarm("SOAM1804", "SMS_PARLAY_SERVICE", mdsContext);
          writeUsageRecord("SMS_PARLAY_SERVICE", "startSmsNotification",
                         /*RETURN CODE*/11, txID, map);
			throw createServiceException("SVC0001", new String[] {"SOAM1804"});
	  }

		// replace null criteria with empty string
		if (criteria == null) {
			criteria = "";
		}
		
		HashMap networkConfigInfo = createAliasToNetworkInfoMapping();

		// Positional array handed to process; stopSmsNotification builds a three-element array
		// with a different order and types, so the two layouts must stay separate.
		Object[] parameters = new Object[] {reference, criteria, 
												networkConfigInfo, 
												parlayServiceName};
		
		try {
			// Unlike the stop operation, this call passes the activation number to process as its
			// own argument.
			ServiceHandlingInfo s = process(jaxrpcContext, 
					"SMS_PARLAY_SERVICE", 
					"startSmsNotification", 
					smsServiceActivationNumber,
 					parameters, 
					new com.ibm.mds.sms.mapp.parlay.SmsMmmOffloader());
			
			// SEVERE should not happen....
			if (s.isSuccess()) {
				// A successful result is only traced; a missing response logs a warning but does
				// not fail the call.
				trace (method, "CommonLayer.process reports success");
				Response response = s.getResponse ();				
				if (null == response) {
					warning (method, "I never should have made it here--Common Layer goofed up");
				} else {
					trace (method, "Response from CommonLayer = '" + response + "'");
				}
			} else {// Failure Cases get turned into Exceptions 
				trace (method, "CommonLayer.process reports failure");
				warning (method, "I never should have made it here--Common Layer goofed up");
				s.handleFailure ();
			}
		} finally {
			// Runs even when process or handleFailure throws. Validation and MBean failures above
			// throw before this try, so they skip the exiting log.
			exiting(method);
		}
		
	}

	/**
	 * Validates the correlator, then asks process to end the matching notification, passing the
	 * correlator, an empty network configuration and the Parlay service name.
	 */
	public void stopSmsNotification(
			java.lang.String correlator) 
				throws java.rmi.RemoteException, 
						com.ibm.soa.parlayx21.common.PolicyException, 
						com.ibm.soa.parlayx21.common.ServiceException {

		final String method = "stopSmsNotification";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method + " method");
		entering(method);
		
		// Same database gate as startSmsNotification, checked before the context is read.
		CountryCodeMBean ccMbean = CountryCodeMBean.getInstance();
		boolean status = ccMbean.checkDatabaseService();
		if (!status) {
         faultAlarm("SOAM1600", "SMS_PARLAY_SERVICE", getServerName(), "0000"); 
			throw createServiceException("SVC0001", new String[] {"SOAM1600"});
		}
		
		ServiceException serviceEx = null;
		MdsContext mdsContext = getMdsContext(jaxrpcContext);
        
        String txID = "";
        if (mdsContext != null) {
           txID = mdsContext.getGlobalTransactionID();
        }
			
		HashMap map = new HashMap();
		
		// check all the parameters
		if (correlator == null) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"correlator"});
			error(method, "correlator is null");
         faultAlarm("SOAM1536", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("CORRELATOR", "null");
		} else if (correlator.length() == 0) {
			serviceEx = createServiceException("SVC0002", 
					new String[] {"correlator"});
			error(method, "correlator is an empty string");
         faultAlarm("SOAM1535", "SMS_PARLAY_SERVICE", mdsContext);
			map.put("CORRELATOR", correlator);
		}
		
		if (serviceEx != null) {
         writeUsageRecord("SMS_PARLAY_SERVICE", "stopSmsNotification", 
         			/*RETURN_CODE*/11, txID, map);
			throw serviceEx;
		}

		// Only reached for a non-null, non-empty correlator.
		map.put("CORRELATOR", correlator);
		
		String parlayServiceName = null;

      SmsMmmMBean smsMmmMBean = SmsMmmMBean.getInstance();

      try {
         // Failures here raise the same alarm codes as in startSmsNotification, but the usage
         // record is written before the alarm.
         parlayServiceName =  (String)smsMmmMBean.getAttribute("ParlayServiceName");
      } catch (AttributeNotFoundException e ) {
         // needs attention.  no parlay service name!
         writeUsageRecord("SMS_PARLAY_SERVICE", "stopSmsNotification",
                         /*RETURN CODE*/11, txID, map);
         faultAlarm("SOAM1802", "SMS_PARLAY_SERVICE", mdsContext);
			throw createServiceException("SVC0001", new String[] {"SOAM1802"});
	  } catch (MBeanException e) {
             writeUsageRecord("SMS_PARLAY_SERVICE", "stopSmsNotification",
                         /*RETURN CODE*/11, txID, map);
          faultAlarm("SOAM1803", "SMS_PARLAY_SERVICE", mdsContext);
			throw createServiceException("SVC0001", new String[] {"SOAM1803"});
	  } catch (ReflectionException e) {
             writeUsageRecord("SMS_PARLAY_SERVICE", "stopSmsNotification",
                         /*RETURN CODE*/11, txID, map);
          faultAlarm("SOAM1804", "SMS_PARLAY_SERVICE", mdsContext);
			throw createServiceException("SVC0001", new String[] {"SOAM1804"});
	  }

		// an empty network configuration is passed along
		NetworkConfigInfo networkConfigInfo = new NetworkConfigInfo();

		// No activation number is passed to process, and a single NetworkConfigInfo takes the
		// place of the alias mapping used by the start operation.
		Object[] parameters = new Object[] {correlator, networkConfigInfo, 
												parlayServiceName};
		
		try {
			ServiceHandlingInfo s = process(jaxrpcContext, 
					"SMS_PARLAY_SERVICE", 
					"stopSmsNotification", 
					parameters, 
					new com.ibm.mds.sms.mapp.parlay.SmsMmmOffloader());
			
			// SEVERE should not happen....
			if (s.isSuccess()) {
				trace (method, "CommonLayer.process reports success");
				Response response = s.getResponse ();				
				if (null == response) {
					warning (method, "I never should have made it here--Common Layer goofed up");
				} else {
					trace (method, "Response from CommonLayer = '" + response + "'");
				}
			} else {// Failure Cases get turned into Exceptions 
				trace (method, "CommonLayer.process reports failure");
				warning (method, "I never should have made it here--Common Layer goofed up");
				s.handleFailure ();
			}
		} finally {
			exiting(method);
		}
		
	
	}
	
	/**
	 * Builds a one-entry map from the alias default to a one-element array holding a config whose
	 * remote ID is DEFAULT; each call builds a new map.
	 */
	private HashMap createAliasToNetworkInfoMapping() {
		final String method = "createAliasToNetworkInfo";
		trace(method, "Class: " + this.getClass().getName() + "'s " + method + " method");
		entering(method);
		
		HashMap aliasToNetworkConfig = new HashMap();
		NetworkConfigInfo[] networkConfigArray = new NetworkConfigInfo[1];
		NetworkConfigInfo networkConfig = new NetworkConfigInfo();
		networkConfig.setRemoteID("DEFAULT");
		networkConfigArray[0] = networkConfig;
		aliasToNetworkConfig.put("default", networkConfigArray);
		
		exiting(method);
		return aliasToNetworkConfig;
	}
	
	/**
	 * Called by the JAX-RPC runtime with the servlet endpoint context; any other context type
	 * makes the cast throw ClassCastException.
	 */
	public void init(Object context) throws javax.xml.rpc.ServiceException {
		jaxrpcContext = (javax.xml.rpc.server.ServletEndpointContext)context;
	}

	/**
	 * Drops the context reference when the runtime ends the endpoint's life cycle.
	 */
	public void destroy() {
		jaxrpcContext = null;
	}
	
    /**
     * On first use, reads the name key of the local server's ObjectName from the admin service and
     * caches it. It is used only for the database-down alarm, which fires before any MDS context
     * has been read.
     */
    private String getServerName ()
    {
        if (serverName == null)
        {
            AdminService as = AdminServiceFactory.getAdminService ();
            //get the ObjectName of the local server
            ObjectName server = as.getLocalServer ();
            serverName = server.getKeyProperty ("name");
        }
        return serverName;
    }

}

/*
 * Stand-in for the Parlay gateway: the SMS network, a server that commands other machines, which
 * the platform reaches by its Parlay service name. It accepts a message for a tel: address and
 * refuses one for any other address, keeps what it accepted, hands each accepted message to the
 * platform that connected (which takes those sent to its activation numbers as incoming
 * messages) and reports delivery to the sender when asked.
 */
package parlay.gateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ParlayGateway {
	/** The platform side of the network. */
	public interface Platform {
		void messageReceived(String source, String destination, String text);
	}

	private static final Map<String, ParlayGateway> GATEWAYS = new ConcurrentHashMap<>();

	private final Map<String, String[]> accepted = new ConcurrentHashMap<>();
	private final AtomicLong lastId = new AtomicLong();
	private volatile Platform platform;

	public static ParlayGateway connect(String serviceName, Platform platform) {
		ParlayGateway gateway = GATEWAYS.computeIfAbsent(serviceName, name -> new ParlayGateway());
		gateway.platform = platform;
		return gateway;
	}

	/**
	 * @return the network's id of the accepted message, or null when the network refuses it
	 */
	public String sendSms(String source, String destination, String senderName, String charging,
			String text) {
		if (!destination.startsWith("tel:")) {
			return null;
		}
		String id = String.valueOf(lastId.incrementAndGet());
		accepted.put(id, new String[] { source, destination, senderName, charging, text });
		platform.messageReceived(source, destination, text);
		return id;
	}

	/** The delivery report: whether the message with this id reached its terminal. */
	public boolean isDelivered(String id) {
		return accepted.containsKey(id);
	}
}

/*
 * Proxy host and port strings, read by TransportFactory.setProxy.
 */
package au.gov.jalritia.stats.service.transport;

public interface TransportOptions {
	public String getProxyHost();
	public void setProxyHost(String proxyHost);

	public String getProxyPort();
	public void setProxyPort(String proxyPort);
}

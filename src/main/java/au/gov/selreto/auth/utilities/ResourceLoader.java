package au.gov.selreto.auth.utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Provides a simple way to load a resource inside a particular class's classloader, using
 * various types.
 */
public final class ResourceLoader
{
	/**
	 * Resource names are resolved by this loader, for example "conf/app.properties", with no
	 * leading slash.
	 */
	private ClassLoader m_classLoader;

	private ResourceLoader( ClassLoader classLoader )
	{
		m_classLoader = classLoader;
	}

	/**
	 * Returns a new ResourceLoader for the specified class's classloader.
	 */
	public static final ResourceLoader forClass( Class clazz )
	{
		return new ResourceLoader( clazz.getClassLoader() );
	}

	/**
	 * Returns a URL to the specified resource.
	 */
	public final URL asURL( String resourceName )
	{
		// ClassLoader.getResource returns null when the resource is not found.
		return m_classLoader.getResource( resourceName );
	}

	/**
	 * Returns the byte array which represents the resource.
	 */
	public final byte[] asByteArray( String resourceName ) throws IOException
	{
		return IOUtilities.streamToByteArray( m_classLoader.getResourceAsStream( resourceName ) );
	}

	/**
	 * Returns an InputStream representing the resource.
	 */
	public final InputStream asStream( String resourceName ) throws IOException
	{
		// The whole resource is read eagerly, so the returned stream holds no open handle on the
		// resource.
		return new ByteArrayInputStream( asByteArray( resourceName ) );
	}
}

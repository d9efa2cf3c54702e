package au.gov.jalritia.stats.util;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

/**
 * Gives access to the beans of the main Spring application context.<br/>
 * <br/>
 * 
 * Implemented following J2EE pattern Business Delegate
 */
public class SpringBeanFactory {

	/** Name of the database utility bean */
	public static final String BEAN_ODB_DATABASE_UTIL = "odbDatabaseUtil";

	/** Name of the d2a server properties bean */
	public static final String BEAN_D2A_SERVER_PROPERTIES = "d2aServerProperties";

	/**
	 * Locator file that names the shared contexts; MAIN_APPLICATION_CONTEXT must be a bean id in
	 * it.
	 */
	private static final String CLASSPATH_BEAN_REF_CONTEXT_XML = "classpath:beanRefContext.xml";

	private static final String MAIN_APPLICATION_CONTEXT = "mainApplicationContext";
	
	private static SpringBeanFactory simpleFactory;

	private static BeanFactory beanFactory;


	/**
	 * Given the bean name, get the bean.
	 * 
	 * @param beanName
	 *            bean name
	 * @return Object
	 */
	public Object getBean(String beanName) {
		// Spring throws if no bean has this name.
		return beanFactory.getBean(beanName);
	}

	/**
	 * Private constructor.
	 */
	private SpringBeanFactory() {

		// The context is loaded once and shared through the static field. The reference is never
		// released, so the context stays open.
		if (beanFactory == null) {
			BeanFactoryLocator locator = ContextSingletonBeanFactoryLocator.getInstance(CLASSPATH_BEAN_REF_CONTEXT_XML);
			BeanFactoryReference ref = locator.useBeanFactory(MAIN_APPLICATION_CONTEXT);
			beanFactory = ref.getFactory();
		}
	}

	/**
	 * Get the instance of this factory.<br/>
	 * <br/>
	 * This class implements a Singleton pattern in which only
	 * one instance of this class exists.
	 * 
	 * @return SpringBeanFactory
	 */
	public static SpringBeanFactory getInstance() {
		// Created on first use; getBean relies on the context that the constructor loads.
		if (simpleFactory==null) {
			simpleFactory = new SpringBeanFactory();
		}
		return simpleFactory;
	}
}

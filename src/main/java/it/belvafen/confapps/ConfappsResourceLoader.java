/*
 * Resource loader that looks for a plain resource path in the confapps directory first and falls
 * back to the servlet context. The directory comes from the "confapps" property at construction,
 * so that property must be set.
 */
package it.belvafen.confapps;

import java.io.File;

import javax.servlet.ServletContext;

import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;

public class ConfappsResourceLoader extends DefaultResourceLoader {
	private final File confappsDir;
	private final ServletContext servletContext;

	public ConfappsResourceLoader(Environment environment, ServletContext servletContext) {
		this.servletContext = servletContext;
		this.confappsDir = new File(environment.getProperty("confapps"));
	}

	//cerca prima la risorsa in confapps, altrimenti la prende dal contesto servlet
	@Override
	protected Resource getResourceByPath(String path) {
		// DefaultResourceLoader calls this for paths that are neither classpath: nor URLs, e.g.
		// "/templates/a.html" is first checked as confapps/templates/a.html.
		File confappsResource = new File(confappsDir, path);
		if(confappsResource.exists())
			return new FileSystemResource(confappsResource);

		return new ServletContextResource(servletContext, path);
	}
}

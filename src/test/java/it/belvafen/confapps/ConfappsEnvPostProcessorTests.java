/*
 * Checks how ConfappsEnvPostProcessor resolves the confapps folder and the properties it derives
 * from it, by filling a MockEnvironment, running it through process once and reading the results
 * back.
 */
package it.belvafen.confapps;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.env.MockEnvironment;

public class ConfappsEnvPostProcessorTests {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private MockEnvironment process(MockEnvironment environment) {
		// The application argument is null, so every result is read from the environment alone.
		new ConfappsEnvPostProcessor().postProcessEnvironment(environment, null);
		return environment;
	}

	@Test
	public void configuredFolderWithOrWithoutFilePrefix() {
		String dir = temp.getRoot().getAbsolutePath();
		MockEnvironment environment = process(new MockEnvironment().withProperty("confapps", "file:" + dir)
				.withProperty("spring.messages.basename", "mine").withProperty("catalina.base", "/elsewhere"));
		String url = temp.getRoot().toURI().toString();
		// The file: prefix is stripped, and catalina.base plays no part once confapps is given.
		assertEquals(dir, environment.getProperty("confapps"));
		assertEquals(url, environment.getProperty("spring.config.location"));
		// The basename mine set beforehand is replaced by the folder URI plus messages, then
		// classpath:messages; the URI of an existing directory ends in a slash.
		assertEquals(url + "messages,classpath:messages", environment.getProperty("spring.messages.basename"));

		assertEquals(dir, process(new MockEnvironment().withProperty("confapps", dir)).getProperty("confapps"));
	}

	@Test
	public void blankFolderFallsBackToCatalinaBaseAndContextPath() {
		MockEnvironment environment = process(new MockEnvironment().withProperty("confapps", " ")
				.withProperty("catalina.base", "/srv/tomcat").withProperty("belvafen.contextPath", "/app"));
		// A blank value counts as unset, so with catalina.base /srv/tomcat and context path /app
		// the folder becomes /srv/tomcat/confapps/app.
		assertEquals(new File("/srv/tomcat", "confapps" + File.separator + "app").getAbsolutePath(), environment.getProperty("confapps"));
	}

	@Test
	public void withoutCatalinaBaseUsesWorkingDirectory() {
		assertEquals(new File("confapps").getAbsolutePath(), process(new MockEnvironment()).getProperty("confapps"));
	}
}

/*
 * Checks that BusinessItcbException, TechnicalItcbException and GenericBusinessItcbException,
 * built from the same GenericExceptionMappingErrors constant, report the constant name as key, its
 * text as message and the user text as localized message, format toString the same way and keep
 * the cause they are given. The test also captures System.err to check that building each
 * exception writes an ERROR line naming its class and the key.
 */
package net.sf.alredor.common.business.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ItcbExceptionsTest {

	private static final String MESSAGE = "The server throws an unknown exception";

	@Test
	public void exceptionsCarryTheMappingErrorAndAreLoggedWhenBuilt() {
		// The original stream is kept so that the finally block can restore it even when an
		// assertion fails. Autoflush pushes each logged line into the buffer.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		IllegalStateException cause = new IllegalStateException("root");
		try {
			CommonItcbException business = new BusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "try later", cause);
			CommonItcbException technical = new TechnicalItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "try later", cause);
			CommonItcbException generic = new GenericBusinessItcbException(GenericExceptionMappingErrors.COMMON_BUSINESS_UNDEFINED_EXCEPTION, "try later");
			for (CommonItcbException e : new CommonItcbException[] { business, technical, generic }) {
				assertEquals("COMMON_BUSINESS_UNDEFINED_EXCEPTION", e.getMessageKey());
				assertEquals(MESSAGE, e.getMessage());
				assertEquals("try later", e.getLocalizedMessage());
				assertTrue(e.toString().startsWith("COMMON_BUSINESS_UNDEFINED_EXCEPTION : " + MESSAGE + "\nCause : "));
				assertTrue(e.toString().endsWith("\nUser message : try later"));
			}
			assertSame(cause, business.getCause());
			assertSame(cause, technical.getCause());
			// The two-argument generic constructor takes no cause, so none is kept.
			assertNull(generic.getCause());
		} finally {
			System.setErr(err);
		}
		// Read only after System.err is restored, once all three constructors have logged.
		String logged = log.toString();
		assertTrue(logged.contains("ERROR " + BusinessItcbException.class.getName() + " - COMMON_BUSINESS_UNDEFINED_EXCEPTION"));
		assertTrue(logged.contains("ERROR " + TechnicalItcbException.class.getName() + " - COMMON_BUSINESS_UNDEFINED_EXCEPTION"));
		assertTrue(logged.contains("ERROR " + GenericBusinessItcbException.class.getName() + " - COMMON_BUSINESS_UNDEFINED_EXCEPTION"));
	}
}

/*
 * Checks that a BusinessItcbException built from a CommonExceptionMappingErrors constant without a
 * cause reports the constant name as key, the mapping text as message and the user text as
 * localized message, and that toString shows key, message, cause and user message.
 */
package net.sf.alredor.common.business.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BusinessItcbExceptionTest {

	@Test
	public void olderExceptionCarriesTheMappingError() {
		BusinessItcbException e = new BusinessItcbException(CommonExceptionMappingErrors.COMMON_BUSINESS_XXX, "try later");
		assertEquals("COMMON_BUSINESS_XXX", e.getMessageKey());
		assertEquals("To be define at the first use", e.getMessage());
		assertEquals("try later", e.getLocalizedMessage());
		assertTrue(e.toString().startsWith("COMMON_BUSINESS_XXX : To be define at the first use\nCause : "));
		assertTrue(e.toString().endsWith("\nUser message : try later"));
	}
}

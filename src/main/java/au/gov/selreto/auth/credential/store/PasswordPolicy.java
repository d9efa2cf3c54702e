/*
 * Checks passwords against a strength policy through a template-method pair: the public final
 * isSatisfiedBy and getDescription delegate to abstract hooks, and the private constructor means
 * only subclasses declared inside this class can exist, such as the shared default instance that
 * defaultPolicy returns.
 */
package au.gov.selreto.auth.credential.store;

import java.nio.CharBuffer;
import java.util.regex.Pattern;

public abstract class PasswordPolicy
{
	private static final PasswordPolicy DEFAULT_POLICY = new PasswordPolicy()
	{
		@Override
		protected boolean doIsSatisfiedBy(char[] password)
		{
			boolean result = true;
			CharBuffer cb = CharBuffer.wrap(password);

			// rules:
			// (1) contains at least 8 characters
			// (2) is restricted to the ascii range 0x1F to 0x7E
			// (3) must contain uppercase and lowercase
			// (4) contains either a number or punctuation symbol

			if (cb.length() < 8)
			{
				result = false;
			}
			else
			{
				int code = 0;
				// The loop stops at the first character outside 0x1F to 0x7E, which also rules out
				// line terminators, so the dot in the patterns below matches every remaining
				// character; for example "Abcdefg1" passes with 8 characters, all in range, plus a
				// lowercase, an uppercase and a digit.
				for (int idx = 0; result && idx < cb.length(); idx++)
				{
					code = password[idx];
					if (code < 0x1F || code > 0x7E)
					{
						result = false;
					}
				}

				if (result 
					&& (!Pattern.matches("^.*\\p{Lower}.*$", cb) 
						|| !Pattern.matches("^.*\\p{Upper}.*$", cb)
						|| !(Pattern.matches("^.*\\p{Digit}.*$", cb) || Pattern
								.matches("^.*\\p{Punct}.*$", cb))))
				{
					result = false;
				}
			}
			return result;
		}
		
		@Override
		protected String doDescription()
		{
			return "Passwords must have minimum length 8 and contain: "
					+ "(1) an uppercase character; "
					+ "(2) a lowercase character; and "
					+ "(3) either a number or a punctuation symbol.";
		}
	};
	

	static final PasswordPolicy defaultPolicy()
	{
		return PasswordPolicy.DEFAULT_POLICY;
	}

	private PasswordPolicy()
	{
		; /* EMPTY CONSTRUCTOR */
	}

	public final boolean isSatisfiedBy(char[] password)
	{
		return this.doIsSatisfiedBy(password);
	}

	public final String getDescription()
	{
		return this.doDescription();
	}

	protected abstract boolean doIsSatisfiedBy(char[] password);
	protected abstract String doDescription();

}

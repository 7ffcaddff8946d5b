/*
 * Stand-in for the iPlat4j platform's single sign-on at sign-in (the platform is not in the repo): a password that is
 * not the user's is taken as a token or ticket and handed to each configured SSOCredentialBase bean
 * (checkCredential(credential, user)); the first that accepts it signs the user in.
 */
package com.renrirex.iplat4j.core.security.sso;

import com.renrirex.iplat4j.core.ioc.spring.PlatApplicationContext;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

public class SSOAuthenticationProvider implements AuthenticationProvider {

  private UserDetailsService userDetailsService;

  public void setUserDetailsService(UserDetailsService userDetailsService) {
    this.userDetailsService = userDetailsService;
  }

  @Override
  public Authentication authenticate(Authentication authentication) {
    String user = authentication.getName();
    String failure = "Bad credentials";
    for (Object credential : PlatApplicationContext.getBeansOfType(SSOCredentialBase.class).values()) {
      try {
        if (((SSOCredentialBase) credential).checkCredential(String.valueOf(authentication.getCredentials()), user) == null) {
          continue;
        }
      } catch (RuntimeException e) {
        failure = e.getMessage();
        continue;
      }
      UserDetails details = userDetailsService.loadUserByUsername(user);
      return new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities());
    }
    throw new BadCredentialsException(failure);
  }

  @Override
  public boolean supports(Class<?> authentication) {
    return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
  }
}

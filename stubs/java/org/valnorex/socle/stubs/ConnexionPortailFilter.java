/*
 * STAND-IN : connexion du portail, pour le lancement local seul (mvn jetty:run).
 * Le portail, absent de ces machines, authentifie l'utilisateur en amont de l'application.
 * Ce filtre le remplace : il lit les en-tetes ENT_USERID, ENT_USERTYPE et ENT_USERGROUPES
 * (identifiants separes par des virgules), les range dans la session comme le portail, et
 * place l'utilisateur dans le contexte de Spring Security le temps de la requete.
 * Le web.xml du war ne le nomme pas ; stubs/jetty-context.xml le place en tete des filtres.
 */
package org.valnorex.socle.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class ConnexionPortailFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest requete = (HttpServletRequest) request;
        HttpSession session = requete.getSession();
        String utilisateurIdStr = requete.getHeader("ENT_USERID");
        if (utilisateurIdStr != null) {
            List<Long> groupesIdList = new ArrayList<Long>();
            String groupesStr = requete.getHeader("ENT_USERGROUPES");
            if (groupesStr != null) {
                for (String groupeStr : groupesStr.split(",")) {
                    groupesIdList.add(Long.valueOf(groupeStr.trim()));
                }
            }
            session.setAttribute("ENT_USERID", utilisateurIdStr);
            session.setAttribute("ENT_USERTYPE", requete.getHeader("ENT_USERTYPE"));
            session.setAttribute("ENT_USERGROUPES", groupesIdList);
        }
        Object connecte = session.getAttribute("ENT_USERID");
        if (connecte != null) {
            SecurityContextHolder.getContext().setAuthentication(
                    new UsernamePasswordAuthenticationToken(connecte, null));
        }
        try {
            chain.doFilter(request, response);
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    public void destroy() {
    }
}

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="e" uri="/WEB-INF/socle-erreur.tld" %>
<html><head><title>Erreur</title></head><body>
<e:messageError style="messageerreur" exceptionMessage="${exception.message}"
                defaultMessage="L'application a rencontré un problème technique"/>
<e:stacktraceError exceptionStack="${exceptionStack}" defaultMessage="Pile d'appel"/>
</body></html>

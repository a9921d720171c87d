<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><title>Accès non autorisé</title></head><body>
<div class="messageerreur">Vous n'êtes pas autorisé à accéder à ce service.</div>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><title>Page inexistante</title></head><body>
<div class="messageerreur">La page demandée n'existe pas.</div>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html><head><title>Fichier</title></head><body>
<s:actionerror/>
</body></html>

<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" %>${reponseJSON}

package org.valnorex.socle.core.web.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

import org.valnorex.socle.core.utils.log.Logger;

/**
 * Classe utilitaire contenant l'ensemble des fonctionnalites necessaires a
 * l'export des donnees
 */
public class ExportUtils {

    private static final Logger LOGGER = Logger.getLogger(ExportUtils.class);

    /**
     * Copy chunk size in bytes. A 2500-byte file is copied in reads of 1024, 1024 and 452 bytes.
     */
    private static final int TAILLE_BUFFER = 1024;

    /**
     * Permet d'ouvrir un fichier par le navigateur
     * 
     * @param fichier
     *            fichier a ouvrir
     * @param response
     *            flux de sortie
     * @param ouvertureDirecteBln
     *            booleen pour indiquer si le document doit s'ouvrir directement
     *            ou s'il faut proposer une boite de dialogue
     */
    public static void ouvrirFichier(File fichier,
            HttpServletResponse response,
            boolean ouvertureDirecteBln) throws Exception {
        // The download name defaults to the file's own name.
        ouvrirFichier(fichier, fichier.getName(), response, ouvertureDirecteBln);
    }

    /**
     * Permet d'ouvrir un fichier par le navigateur
     * 
     * @param fichier
     *            fichier a ouvrir
     * @param nomStr
     *            nom du fichier a exporter
     * @param response
     *            flux de sortie
     * @param ouvertureDirecteBln
     *            booleen pour indiquer si le document doit s'ouvrir directement
     *            ou s'il faut proposer une boite de dialogue
     */
    public static void ouvrirFichier(File fichier,
            String nomStr,
            HttpServletResponse response,
            boolean ouvertureDirecteBln) throws Exception {
        // fait en sorte que la reponse soit un stream
        if (!ouvertureDirecteBln) {
            // The name is inserted between quotes exactly as given.
            response.setHeader("Content-Disposition", "attachment; filename=\""
                    + nomStr + "\";");
            response.setContentType("application/octet-stream");
        }
        // on determine le type de fichier
        else {
            // The type is guessed from the file name's extension by the JDK table. An unknown
            // extension yields null, which is then passed to setContentType.
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String typeFichierStr = fileNameMap.getContentTypeFor(fichier
                    .toURI().toURL().toString());
            response.setContentType(typeFichierStr);
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            try {
                in = new BufferedInputStream(new FileInputStream(fichier));
                out = new BufferedOutputStream(response.getOutputStream());
                byte[] buffer = new byte[TAILLE_BUFFER];
                int count = 0;
                // ecriture dans le fichier
                while ((count = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, count);
                }
            }
            // TODO voir ce qu'on fait dans un cas pareil
            catch (IOException ioe) {
                LOGGER
                        .error("Probleme lors de l'ecriture du fichier dans la reponse");
                // The error is rethrown after logging so the caller sees it; the finally block
                // still runs.
                throw ioe;
            }
        }
        finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != out) {
                    // The output is flushed but not closed, so the response stream stays with the
                    // container. The flush pushes out bytes still held in the buffer.
                    out.flush();

                }

            }
            catch (IOException ioe) {
                LOGGER.error("Probleme lors de la fermeture des flux");
                // An exception thrown here replaces any exception already in flight from the copy.
                throw ioe;
            }
        }
    }

    /**
     * Ecrit un message d'erreur HTML dans la reponse
     * 
     * @param response
     *            flux de sortie
     * @param message
     *            message d'erreur a afficher
     */
    public static void ecritReponseErreur(HttpServletResponse response,
            String message) {
        try {
            response.setContentType("text/html;charset=UTF-8");
            // fait en sorte que la reponse ne soit pas un stream
            response.setHeader("Content-Disposition", "");

            BufferedOutputStream out = new BufferedOutputStream(response
                    .getOutputStream());
            if (out != null) {
                out
                        .write("<div class=\"messageerreur\">"
                                .getBytes());
                // A null message throws here. As with any failure, it is only logged, and the
                // opening div may already have been sent.
                out.write(message.getBytes());
                out.write("</div>".getBytes());
                out.flush();
            }
        }
        catch (Exception exc) {
            LOGGER.error(exc.getMessage(), exc);
            LOGGER
                    .error("Probl\ufffdme d'\ufffdcriture du message d'erreur dans la r\ufffdponse");
        }
    }
}

<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true"
         import="mellevex.imsession.IMSession, mellevex.jsputil.GetpbsToolbox" %><%
    // The viewer's study header: the lines of the study cGr, then the radiologists and the
    // transcriptionists.
    IMSession imses = new IMSession (request, out);
    String syui = imses.imRequest.getVal ("cGr");
    GetpbsToolbox.printPerStudyPart (imses, syui, null);
    out.print (GetpbsToolbox.getRadiologistsPart());
    out.print (GetpbsToolbox.getTranscriptionistsPart());
%>

<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true"
         import="mellevex.imsession.*, mellevex.imtables.*, mellevex.jsputil.GetpbsToolbox, mellevex.tables.TableDescriptor" %><%
    // The viewer's study header: the lines of the study cGr, its neighbours in the user's
    // worklist, the radiologists and the transcriptionists.
    IMSession imses = new IMSession (request, out);
    String syui = imses.imRequest.getVal ("cGr");
    GetpbsToolbox.printPerStudyPart (imses, syui, null);

    TableDescriptor td = new TableDescriptor ("/cases/index.jsp", false, false, false, false);
    td.setFieldManager (new IMSQLFieldManager (IMEnv.getEnv ("FIELDSTBL"), IMEnv.getEnv ("TYPESTBL"),
                                               new String[] { IMEnv.getEnv ("STUDYTBL") }));
    WorklistTableParams params = new WorklistTableParams (imses, imses.regID, false);
    params.setDefaults ("/cases/index.jsp", imses);
    td.setTableParams (params);
    if (syui != null) {
        GetpbsToolbox.printPrevNextPart (out, new WorklistResult (td, true), syui, imses.imRequest.m_context, false);
    }
    out.print (GetpbsToolbox.getRadiologistsPart());
    out.print (GetpbsToolbox.getTranscriptionistsPart());
%>

package au.gov.selreto.auth.credential.store;

// Local Parse Server for the Five app's tests (stand-in for the hosted Parse backend).
// Serves http://127.0.0.1:1337/parse (app id "five", client key "five-client-key") on the PostgreSQL
// given by DATABASE_URI. Push delivery (GCM) is a service: the push adapter below does not send,
// it appends each push it is asked to send as one JSON line to PUSH_LOG. Started by run.sh.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // log to stdout only, no ./logs folder
process.chdir(__dirname); // the files adapter writes under ./files
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const authStandin = require('./auth-standin');

const pushLog = path.resolve(process.env.PUSH_LOG || 'pushes.jsonl');

const pushAdapter = {
  getValidPushTypes() {
    return ['android'];
  },
  async send(body, installations, pushStatusId) {
    let where = null;
    try {
      const status = await new Parse.Query('_PushStatus').get(pushStatusId, { useMasterKey: true });
      where = JSON.parse(status.get('query'));
    } catch (e) {
      // the target installations below are still recorded
    }
    const record = {
      time: new Date().toISOString(),
      where,
      channels: where && where.channels ? [].concat(where.channels.$in || where.channels) : [],
      data: body.data,
      installations: installations.map(i => ({
        objectId: i.objectId,
        installationId: i.installationId,
        deviceType: i.deviceType,
        deviceToken: i.deviceToken,
        channels: i.channels || [],
      })),
    };
    fs.appendFileSync(pushLog, JSON.stringify(record) + '\n');
    return installations.map(i => ({
      device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
      transmitted: true,
    }));
  },
};

ParseServer.startApp({
  appId: 'five',
  clientKey: 'five-client-key',
  masterKey: 'five-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5433/parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  mountPath: '/parse',
  port: 1337,
  host: '127.0.0.1',
  cloud: path.join(__dirname, 'cloud/main.js'),
  logsFolder: null,
  enforcePrivateUsers: false,
  allowClientClassCreation: true,
  filesAdapter: new FSFilesAdapter(),
  push: { adapter: pushAdapter },
  // Sign-ins accepted without calling out. oauth2: true only makes Parse Server build the Twitter
  // adapter on its generic one, as the built-in Twitter adapter asks Twitter before validating.
  auth: { facebook: { module: authStandin }, twitter: { oauth2: true, module: authStandin } },
}).catch(e => {
  console.error(e);
  process.exit(1);
});
